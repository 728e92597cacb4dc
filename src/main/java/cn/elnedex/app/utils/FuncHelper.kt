package cn.elnedex.app.utils

import android.content.ClipboardManager
import android.content.Context

import cn.elnedex.app.model.UserModel

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPStaticUtils

object FuncHelper {

    /**
     * 缓存登录用户信息
     */
    fun cacheUserInfo(user: UserModel?) {
        SPStaticUtils.put(SPKeys.USER.name, GsonUtils.toJson(user))
    }

    /**
     * 获取登录用户，未登录时为null
     */
    fun getUser(): UserModel? {
        val json = SPStaticUtils.getString(SPKeys.USER.name)
        return if (json.isEmpty()) null else GsonUtils.fromJson(json, UserModel::class.java)
    }

    /**
     * 获取登录用户的某个字段，如uid、mobile；未登录时为""
     */
    fun getUserInfo(key: String): String {
        val user = getUser() ?: return ""
        return GsonUtils.getGson().toJsonTree(user).asJsonObject.get(key)?.asString ?: ""
    }

    /**
     * 获取剪贴板的文字
     */
    fun pasteFromClipboard(context: Context): String {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        return clipboard.primaryClip?.getItemAt(0)?.coerceToText(context)?.toString() ?: ""
    }
}
