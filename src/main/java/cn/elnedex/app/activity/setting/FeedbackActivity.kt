/*
 * Lets the user type a problem description and posts it to the feedback endpoint. A debounced tap
 * on the submit button first checks that the text box is not empty. Then feedback() reads the same
 * box and sends its text as the content parameter. On success the server's message is shown as a
 * toast and the screen closes a second later.
 */
package cn.elnedex.app.activity.setting

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import cn.elnedex.app.R
import cn.elnedex.app.base.BaseActivity
import cn.elnedex.app.callback.DialogCallback
import cn.elnedex.app.model.CommonResponse

import com.allen.library.SuperButton
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response

import es.dmoral.toasty.Toasty

class FeedbackActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_feedback

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        super.initView(savedInstanceState, contentView)

        findViewById<TextView>(R.id.tv_title).text = getString(R.string.title_feedback)

        findViewById<LinearLayout>(R.id.ll_back).visibility = View.VISIBLE

        applyDebouncingClickListener(
            findViewById<LinearLayout>(R.id.ll_back),
            findViewById<SuperButton>(R.id.btn_submit)
        )
    }


    private fun feedback() {
        // Inside apply, this refers to the request, so the activity is named as
        // this@FeedbackActivity for the callback and the toast.
        OkGo.post<CommonResponse<Void>>("https://www.callservice.example/api/user/feedback").apply {
            val content = findViewById<EditText>(R.id.edit_feedback).text.toString()
            params("content", content)
            execute(object : DialogCallback<CommonResponse<Void>>(this@FeedbackActivity) {
                override fun onSuccess(response: Response<CommonResponse<Void>>) {
                    super.onSuccess(response)
                    Toasty.success(this@FeedbackActivity, response.body().msg).show()
                    // Finishing after 1000 ms leaves time for the success toast to show before the
                    // screen closes.
                    Handler().postDelayed({ finish() }, 1000)
                }
            })
        }
    }


    override fun onDebouncingClick(v: View?) {
        when (v?.id) {
            R.id.btn_submit -> {
                // isEmpty only rejects zero-length text, so a description made only of spaces
                // passes and is sent.
                if (findViewById<EditText>(R.id.edit_feedback).text.isEmpty()) {
                    Toasty.warning(this, "请填写问题描述").show()
                } else {
                    feedback()
                }
            }
        }
    }
}
