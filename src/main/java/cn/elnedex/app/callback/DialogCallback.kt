package cn.elnedex.app.callback

import android.app.Activity

import com.lxj.xpopup.XPopup
import com.lzy.okgo.request.base.Request

/**
 * 请求期间显示loading弹窗
 */
abstract class DialogCallback<T>(activity: Activity) : JsonCallback<T>(activity) {

    private val loadingPopup = XPopup.Builder(activity).asLoading()

    override fun onStart(request: Request<T, out Request<*, *>>?) {
        super.onStart(request)
        loadingPopup.show()
    }

    override fun onFinish() {
        super.onFinish()
        loadingPopup.dismiss()
    }
}
