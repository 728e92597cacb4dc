/*
 * Shows a bottom popup of three login options and hides each one whose view id is in ids. A click
 * on a shown option dismisses the popup, then hands the clicked view to the listener, which can
 * tell the choice by its id.
 */
package cn.elnedex.app.view

import android.content.Context
import android.view.View

import cn.elnedex.app.R

import com.lxj.xpopup.core.BottomPopupView

/**
 * 登录方式选择弹窗，不显示ids中的登录方式
 */
class LoginTypePopup(context: Context, private val ids: List<Int>, private val listener: OnClickListener) :
    BottomPopupView(context) {

    interface OnClickListener {
        fun onClick(loginType: View)
    }

    override fun getImplLayoutId(): Int = R.layout.pop_login_type

    override fun onCreate() {
        super.onCreate()
        for (id in intArrayOf(R.id.stv_login_aliphone, R.id.stv_login_sms, R.id.stv_login_pwd)) {
            val loginType = findViewById<View>(id)
            if (id in ids) {
                loginType.visibility = View.GONE
            } else {
                loginType.setOnClickListener {
                    dismiss()
                    listener.onClick(it)
                }
            }
        }
    }
}
