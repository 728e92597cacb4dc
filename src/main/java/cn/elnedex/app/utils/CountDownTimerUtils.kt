package cn.elnedex.app.utils

import android.app.Activity
import android.os.CountDownTimer
import android.widget.TextView

/**
 * 验证码按钮倒计时：计时中不可点击，结束后恢复原文字并可点击
 */
class CountDownTimerUtils(activity: Activity, private val textView: TextView, total: Long, interval: Long) :
    CountDownTimer(total, interval) {

    private val text = textView.text

    override fun onTick(millisUntilFinished: Long) {
        textView.isEnabled = false
        textView.text = "${millisUntilFinished / 1000}秒后重新获取"
    }

    override fun onFinish() {
        textView.isEnabled = true
        textView.text = text
    }
}
