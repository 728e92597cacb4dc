/*
 * Builds a title-less dialog from one layout. Its cancel view dismisses it, and its confirm view
 * passes the dialog to the listener without dismissing it. The setters write into views of that
 * layout and return the dialog, so calls can be chained before show().
 */
package cn.elnedex.app.view

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.TextView

import cn.elnedex.app.R

/**
 * Title, content, cancel and confirm. Confirm hands the dialog to the listener, which decides
 * whether it closes; cancel closes it.
 */
class ConfirmDialog(context: Context, listener: OnClickListener) : Dialog(context) {

    fun interface OnClickListener {
        fun onClick(dialog: Dialog)
    }

    init {
        // Must come before setContentView, because requesting a window feature after content has
        // been added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_confirm)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener { listener.onClick(this) }
    }

    fun setTitle(title: String): ConfirmDialog {
        findViewById<TextView>(R.id.tv_title).text = title
        return this
    }

    fun setContent(content: String): ConfirmDialog {
        findViewById<TextView>(R.id.tv_content).text = content
        return this
    }

    fun setContentGravity(gravity: Int): ConfirmDialog {
        findViewById<TextView>(R.id.tv_content).gravity = gravity
        return this
    }
}
