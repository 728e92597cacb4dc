package cn.elnedex.app.callback

import android.content.Context

import cn.elnedex.app.model.CommonResponse
import cn.elnedex.app.model.ErrCodeException

import com.google.gson.Gson
import com.lzy.okgo.callback.AbsCallback
import com.lzy.okgo.model.Response

import es.dmoral.toasty.Toasty

import java.lang.reflect.ParameterizedType

/**
 * 把返回的json转换成子类声明的类型，code不为1时抛出ErrCodeException
 */
abstract class JsonCallback<T>(private val context: Context) : AbsCallback<T>() {

    override fun convertResponse(response: okhttp3.Response): T {
        // The type argument of the anonymous subclass, e.g. CommonResponse<UserModel>.
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
        val body: T = Gson().fromJson(response.body!!.charStream(), type)
        if (body is CommonResponse<*> && body.code != 1) {
            throw ErrCodeException(body.code, body.msg)
        }
        return body
    }

    override fun onError(response: Response<T>) {
        super.onError(response)
        val exception = response.exception
        Toasty.warning(context, if (exception is ErrCodeException) exception.message!! else "网络请求失败").show()
    }
}
