package cn.elnedex.app.view

import android.content.Context
import android.view.View

import cn.elnedex.app.R

import com.lxj.xpopup.core.BottomPopupView

/**
 * 添加资料菜单: position 0 imports from a photo, position 1 adds by hand. A choice closes it.
 */
class AddSourcePopup(context: Context) : BottomPopupView(context) {

    private var mListener: ((Int) -> Unit)? = null

    override fun getImplLayoutId(): Int = R.layout.pop_add_source

    override fun onCreate() {
        super.onCreate()
        arrayOf(R.id.tv_import_source, R.id.tv_add_source).forEachIndexed { position, id ->
            findViewById<View>(id).setOnClickListener {
                dismiss()
                mListener?.invoke(position)
            }
        }
    }

    fun setOnSelectListener(listener: (Int) -> Unit): AddSourcePopup = apply { mListener = listener }
}
