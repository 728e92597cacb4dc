package cn.elnedex.app.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View

import cn.elnedex.app.R
import cn.elnedex.app.activity.login.LoginActivity
import cn.elnedex.app.base.BaseActivity
import cn.elnedex.app.utils.FuncHelper

class SplashActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_splash

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {

    }

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        useImmersionBar = false
    }

    private val mHandler = Handler()

    override fun doBusiness() {
        // Waits 2000 ms on the main thread before choosing the next screen.
        mHandler.postDelayed({
            checkAuth()
        }, 2000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Back during the wait closes the splash: no next screen opens after it.
        mHandler.removeCallbacksAndMessages(null)
    }

    private fun checkAuth() {
        if (FuncHelper.getUser() == null) {
            startActivity(Intent(this, LoginActivity::class.java))
        } else {
            startActivity(Intent(this, MainActivity::class.java))
        }
        // Finished so that Back from the next screen does not return here.
        finish()
    }
}
