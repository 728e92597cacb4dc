/*
 * Runs the login screen, which offers SMS-code login, password login and a one-tap phone-number
 * login inherited from AliPhoneActivity. Both form modes share the mobile field;
 * showFormByLoginType swaps the visible layout and repoints mEdit1/mEdit2 and
 * mParamKey1/mParamKey2, so login() can send whichever form is showing without branching. SMS and
 * password login go through login(), and one-tap login goes through accessByToken(). Both post to
 * the same verify endpoint with the single mLoginCallback, which caches the user and opens
 * MainActivity. initData must assign mLoginType and mLoginCallback before initView or any click
 * uses them, because both are lateinit.
 */
package cn.elnedex.app.activity.login

import android.content.Intent
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText

import cn.elnedex.app.R
import cn.elnedex.app.activity.MainActivity
import cn.elnedex.app.activity.WebActivity
import cn.elnedex.app.callback.DialogCallback
import cn.elnedex.app.model.CommonResponse
import cn.elnedex.app.model.ErrCodeException
import cn.elnedex.app.model.UserModel
import cn.elnedex.app.utils.CountDownTimerUtils
import cn.elnedex.app.utils.FuncHelper
import cn.elnedex.app.view.LoginTypePopup

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.PhoneUtils
import com.blankj.utilcode.util.SpanUtils
import com.gyf.immersionbar.ImmersionBar
import com.lxj.xpopup.XPopup
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.Callback
import com.lzy.okgo.model.Response

import es.dmoral.toasty.Toasty

import kotlinx.android.synthetic.main.activity_login.*

/**
 * 登录页面
 */
class LoginActivity : AliPhoneActivity() {

    private val TAG = javaClass.simpleName

    // Built in initView for btn_get_code with 60000 ms total and a 1000 ms tick, which is 60
    // ticks. It is started only after the server accepts an SMS request.
    lateinit var mCountDownTimer: CountDownTimerUtils

    /** 当前登录方式：sms、pwd */
    lateinit var mLoginType: String
    /** 第一个表单控件 */
    lateinit var mEdit1: EditText
    /** 第二个表单控件 */
    lateinit var mEdit2: EditText
    /** 第一个表单控件参数名 */
    lateinit var mParamKey1: String
    /** 第二个表单控件参数名 */
    lateinit var mParamKey2: String
    /** 登录请求回调 */
    lateinit var mLoginCallback: Callback<CommonResponse<UserModel>>

    override fun getLayoutId(): Int = R.layout.activity_login

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Restores the mode saved under "login_type". When there is no saved state, or the key is
        // absent, it falls back to "sms", the code form.
        mLoginType = savedInstanceState?.getString("login_type") ?: "sms"
        // This one callback is shared by login() and accessByToken(), so every login path ends the
        // same way on success.
        mLoginCallback = object : DialogCallback<CommonResponse<UserModel>>(this@LoginActivity) {
            override fun onSuccess(response: Response<CommonResponse<UserModel>>) {
                FuncHelper.cacheUserInfo(response.body().data)

                startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                // Finishing here means Back from MainActivity does not return to the login screen.
                finish()
            }

            override fun onError(response: Response<CommonResponse<UserModel>>) {
                super.onError(response)
                val isTokenExpires = response.exception is ErrCodeException
            }
        }
    }

    // showFormByLoginType runs before the click listeners are bound, so mEdit1, mEdit2 and the
    // param keys are set before btn_login can call login().
    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        // 客服电话
        tv_consultant.text = "客服电话：${getString(R.string.consultant_tel)}"
        // 根据登录类型显示相应表单
        showFormByLoginType()
        // 初始化验证码倒计时工具
        mCountDownTimer = CountDownTimerUtils(this@LoginActivity, btn_get_code, 60000, 1000)
        // 设置协议链接
        initProtocolView()
        // 绑定点击事件
        applyDebouncingClickListener(btn_get_code, btn_login, btn_login_type, tv_consultant)
    }

    override fun setImmersionBar() {
        super.setImmersionBar()
        ImmersionBar.with(this).statusBarColor(R.color.colorGrayF3).init()
    }

    // Debounced clicks are dispatched by view id. A null view or an unlisted id does nothing.
    override fun onDebouncingClick(view: View?) {
        when (view?.id) {
            R.id.btn_get_code -> getMobileCode()
            R.id.btn_login -> login()
            R.id.btn_login_type -> popupLoginType()
            R.id.tv_consultant -> {
                // 拨打客服电话
                val tel = getString(R.string.consultant_tel)
                PhoneUtils.dial(tel)
            }
        }
    }

    /**
     * 添加特定内容的协议链接
     */
    private fun initProtocolView() {
        // SpanUtils applies each setClickSpan to the segment appended just before it. Only the
        // three bracketed titles become links, each opening its own page in WebActivity.
        SpanUtils.with(tv_protocol)
                .append("登录即代表已阅读并同意")
                .append("${getString(R.string.app_name)}软件的")
                .append("《${getString(R.string.label_agreement)}》")
                .setClickSpan(object : ClickableSpan() {
                    override fun onClick(view: View) {
                        WebActivity.run(this@LoginActivity,
                                "https://voip-app.example/intro/agreement",
                                getString(R.string.label_agreement))
                    }

                    // Overrides the default link look: blue text with no underline. The same
                    // styling is repeated for all three links.
                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = ColorUtils.getColor(R.color.colorBlue)
                        ds.isUnderlineText = false
                    }
                })
                .append("、")
                .append("《${getString(R.string.label_secrecy)}》")
                .setClickSpan(object : ClickableSpan() {
                    override fun onClick(view: View) {
                        WebActivity.run(this@LoginActivity,
                                "https://voip-app.example/intro/secrecy",
                                getString(R.string.label_secrecy))
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = ColorUtils.getColor(R.color.colorBlue)
                        ds.isUnderlineText = false
                    }
                })
                .append("和")
                .append("《${getString(R.string.label_rule)}》")
                .setClickSpan(object : ClickableSpan() {
                    override fun onClick(view: View) {
                        WebActivity.run(this@LoginActivity,
                                "https://voip-app.example/intro/rule",
                                getString(R.string.label_rule))
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = ColorUtils.getColor(R.color.colorBlue)
                        ds.isUnderlineText = false
                    }
                })
                .create()
    }

    /**
     * 根据登录类型显示相应表单
     * @param loginType 登录类型：sms验证码登录；pwd密码登录
     */
    private fun showFormByLoginType(loginType: String? = null) {
        // A null argument keeps the current mode, which is how initView applies the restored or
        // default mode. A non-null value is stored so popupLoginType and login() see the switch.
        if (loginType != null) mLoginType = loginType
        // Any value other than "pwd" selects the SMS-code form.
        if (mLoginType == "pwd") {
            ll_login_pwd.visibility = View.VISIBLE
            ll_login_code.visibility = View.GONE
            mEdit1 = edit_mobile
            mEdit2 = edit_pwd
            mParamKey1 = "mobile"
            mParamKey2 = "pwd"
        } else {
            ll_login_code.visibility = View.VISIBLE
            ll_login_pwd.visibility = View.GONE
            mEdit1 = edit_mobile
            mEdit2 = edit_code
            mParamKey1 = "mobile"
            mParamKey2 = "code"
        }
    }

    /**
     * 获取手机验证码
     */
    private fun getMobileCode() {
        // Reads edit_mobile directly rather than mEdit1. This works in either mode because both
        // modes map mEdit1 to edit_mobile. An empty field shows its hint as the warning.
        if (edit_mobile.text.isEmpty()) {
            Toasty.warning(this, edit_mobile.hint).show()
            return
        }

        OkGo.get<CommonResponse<String>>("https://voip-app.example/api/login/sms")
                .params("mobile", edit_mobile.text.toString())
                .execute(object : DialogCallback<CommonResponse<String>>(this@LoginActivity) {
                    override fun onSuccess(response: Response<CommonResponse<String>>) {
                        Toasty.success(this@LoginActivity, response.body().msg).show()

                        // The countdown starts only on success, and focus then moves to the code
                        // field, ready for input.
                        mCountDownTimer.start()
                        // 弹出键盘
                        KeyboardUtils.showSoftInput(edit_code)
                    }
                })
    }

    /**
     * 账号登录
     */
    private fun login() {
        // Posts whatever the current form maps to. For example, in pwd mode it sends mobile, pwd
        // and login_type=pwd. In sms mode it sends mobile, code and login_type=sms.
        if (!checkFields()) return

        OkGo.post<CommonResponse<UserModel>>("https://voip-app.example/api/login/verify")
                .params(mParamKey1, mEdit1.text.toString())
                .params(mParamKey2, mEdit2.text.toString())
                .params("login_type", mLoginType)
                .execute(mLoginCallback)
    }

    /**
     * 阿里云本机认证登录
     */
    override fun accessByToken() {
        // Called by the base class flow with mAliToken. It sends only the token and "aliphone",
        // not the form fields, and reuses mLoginCallback.
        OkGo.post<CommonResponse<UserModel>>("https://voip-app.example/api/login/verify")
                .params("login_type", "aliphone")
                .params("phone_token", mAliToken)
                .execute(mLoginCallback)
    }

    /**
     * 检查表单项是否为空
     */
    private fun checkFields(): Boolean {
        // Checks the fields in order and reports only the first empty one. For example, with the
        // mobile filled and the code blank, it warns with the code field's hint and returns false.
        if (mEdit1.text.isEmpty()) {
            Toasty.warning(this@LoginActivity, mEdit1.hint).show()
            return false
        } else if (mEdit2.text.isEmpty()) {
            Toasty.warning(this@LoginActivity, mEdit2.hint).show()
            return false
        }
        return true
    }

    /**
     * 弹出登录方式列表
     */
    private fun popupLoginType() {
        // Holds the ids the popup should leave out, not the ones it should show.
        val loginTypeIds = ArrayList<Int>()
        // The popup leaves out the ids passed, so one-tap login is left out while mCheckRet is false.
        if (!mCheckRet) loginTypeIds.add(R.id.stv_login_aliphone)

        // The mode already in use is also left out, so the popup only offers switching. A restored
        // value other than "sms" or "pwd" excludes neither.
        when (mLoginType) {
            "sms" -> loginTypeIds.add(R.id.stv_login_sms)
            "pwd" -> loginTypeIds.add(R.id.stv_login_pwd)
        }

        XPopup.Builder(this@LoginActivity)
                .asCustom(LoginTypePopup(this, loginTypeIds, object : LoginTypePopup.OnClickListener {
                    override fun onClick(loginType: View) {
                        when(loginType.id) {
                            // Starts the inherited token flow rather than changing the form. Login
                            // then continues in accessByToken.
                            R.id.stv_login_aliphone -> getLoginToken()
                            R.id.stv_login_sms -> showFormByLoginType("sms")
                            R.id.stv_login_pwd -> showFormByLoginType("pwd")
                        }
                    }
                })).show()
    }

}
