package cn.elnedex.app.view

import android.content.Context
import android.view.View

import cn.elnedex.app.R

import com.lxj.xpopup.core.CenterPopupView

/**
 * The terms of use with decline (position 0) and agree (position 1).
 */
class AgreementPopup(context: Context) : CenterPopupView(context) {

    private var mOnSelect: ((Int) -> Unit)? = null

    override fun getImplLayoutId(): Int = R.layout.pop_agreement

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.tv_decline).setOnClickListener { select(0) }
        findViewById<View>(R.id.tv_agree).setOnClickListener { select(1) }
    }

    private fun select(position: Int) {
        dismissWith { mOnSelect?.invoke(position) }
    }

    fun setOnSelectListener(listener: (position: Int) -> Unit): AgreementPopup {
        mOnSelect = listener
        return this
    }
}
