package cn.elnedex.app.activity.login

import android.os.Bundle

import cn.elnedex.app.base.BaseActivity

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.ResultCode
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet

import es.dmoral.toasty.Toasty

/**
 * 阿里云本机号码一键登录
 */
abstract class AliPhoneActivity : BaseActivity() {

    /** 本机能否使用一键登录 */
    var mCheckRet = false
    /** 一键登录token */
    var mAliToken = ""

    private lateinit var mAuthHelper: PhoneNumberAuthHelper

    override fun initData(bundle: Bundle?) {
        mAuthHelper = PhoneNumberAuthHelper.getInstance(this, object : TokenResultListener {
            // The SDK may answer on a worker thread.
            override fun onTokenSuccess(ret: String) {
                val tokenRet = TokenRet.fromJson(ret)
                if (tokenRet.code == ResultCode.CODE_SUCCESS) {
                    runOnUiThread {
                        mAuthHelper.quitLoginPage()
                        mAliToken = tokenRet.token
                        accessByToken()
                    }
                }
            }

            override fun onTokenFailed(ret: String) {
                runOnUiThread {
                    mAuthHelper.quitLoginPage()
                    Toasty.warning(this@AliPhoneActivity, TokenRet.fromJson(ret).msg).show()
                }
            }
        })
        mAuthHelper.setAuthSDKInfo("YOUR_ALIYUN_AUTH_SECRET")
        mCheckRet = mAuthHelper.checkEnvAvailable()
    }

    /**
     * 获取一键登录token，成功后调用accessByToken
     */
    fun getLoginToken() {
        mAuthHelper.getLoginToken(this, 5000)
    }

    /**
     * 用token登录
     */
    open fun accessByToken() {
    }
}
