/*
 * Main settings screen: shows the current call type, opens the SIP, about and feedback screens,
 * and signs the user out. The call type comes from CallHelper.callType(), where 1 is shown as SIM
 * and any other value as SIP. Picking a new type in the popup posts it to the server; on success
 * the row is updated and the type is stored under SPKeys.CALL_TYPE. Call types start at 1 while
 * popup positions and mArrCallType indices start at 0, so every conversion between them adds or
 * subtracts one. Signing out clears the stored user, stops the two call services and restarts at
 * the login screen in a fresh task.
 */
package cn.elnedex.app.activity.setting

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import cn.elnedex.app.R
import cn.elnedex.app.activity.login.LoginActivity
import cn.elnedex.app.base.BaseActivity
import cn.elnedex.app.calllog.CallStateService
import cn.elnedex.app.callback.DialogCallback
import cn.elnedex.app.linphone.LinphoneService
import cn.elnedex.app.model.CommonResponse
import cn.elnedex.app.utils.CallHelper
import cn.elnedex.app.utils.SPKeys
import com.blankj.utilcode.util.SPStaticUtils
import cn.elnedex.app.view.ConfirmDialog
import cn.elnedex.app.view.CustomCenterListPopup

import com.allen.library.SuperButton
import com.allen.library.SuperTextView
import com.blankj.utilcode.util.ServiceUtils
import com.lxj.xpopup.XPopup
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response

import es.dmoral.toasty.Toasty

class SettingActivity : BaseActivity() {

    private var mCallTypePopup: CustomCenterListPopup? = null
    /**
     * Labels for the call type popup, loaded in initData. The label for type n is at index n - 1,
     * so the array order must match the type numbers sent to the server.
     */
    lateinit var mArrCallType: Array<String>

    override fun getLayoutId(): Int = R.layout.activity_setting

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        mArrCallType = resources.getStringArray(R.array.arr_call_type)
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        super.initView(savedInstanceState, contentView)

        findViewById<TextView>(R.id.tv_title).text = getString(R.string.title_setting)

        findViewById<LinearLayout>(R.id.ll_back).visibility = View.VISIBLE

        val callType = CallHelper.callType()
        // Only 1 maps to the SIM label; 0, 2 or any other value shows the SIP label.
        val callTypeName =
            if (callType == 1) R.string.call_type_sim else R.string.call_type_sip
        findViewById<SuperTextView>(R.id.stv_call_type).setRightString(getString(callTypeName))

        findViewById<SuperTextView>(R.id.stv_about).setLeftString(
            getString(R.string.title_about) + getString(R.string.app_name)
        )

        applyDebouncingClickListener(
            findViewById<LinearLayout>(R.id.ll_back),
            findViewById<SuperTextView>(R.id.stv_call_type),
            findViewById<SuperTextView>(R.id.stv_sip),
            findViewById<SuperTextView>(R.id.stv_about),
            findViewById<SuperTextView>(R.id.stv_feedback),
            findViewById<SuperButton>(R.id.btn_exit)
        )
    }


    private fun popUpCallType() {
        // The popup is built once and reused on later taps; only its checked position is refreshed
        // each time.
        if (mCallTypePopup == null) {
            mCallTypePopup = XPopup.Builder(this@SettingActivity)
                .asCustom(
                    CustomCenterListPopup(this@SettingActivity)
                        .setStringData(
                            "请选择${getString(R.string.setting_call_type)}",
                            mArrCallType
                        )
                        .setOptionTextSize(16)
                        .setOnSelectListener { position, text ->
                            // call types are numbered from 1
                            val type = position + 1
                            setCallType(type)
                        }
                ) as CustomCenterListPopup
        }
        val callType = CallHelper.callType()
        // Skips preselection when the stored type is beyond the label list, for example type 3
        // with only two labels. Type 2 with two labels selects position 1.
        if (callType <= mArrCallType.size) {
            mCallTypePopup?.let {
                it.setCheckedPosition(CallHelper.callType() - 1)
            }
        }
        mCallTypePopup?.show()
    }

    private fun setCallType(callType: Int) {
        OkGo.post<CommonResponse<Void>>("https://www.callservice.example/api/calltype/modify").apply {
            params("calltype", callType)
            execute(object : DialogCallback<CommonResponse<Void>>(this@SettingActivity) {
                override fun onSuccess(response: Response<CommonResponse<Void>>) {
                    super.onSuccess(response)
                    findViewById<SuperTextView>(R.id.stv_call_type)
                        .setRightString(mArrCallType[callType - 1])

                    // The new type is stored only after the server accepts it, so a failed request
                    // leaves both the row and the stored value unchanged.
                    SPStaticUtils.put(SPKeys.CALL_TYPE.name, callType)

                    Toasty.success(this@SettingActivity, response.body().msg).show()
                }

                override fun onFinish() {
                    super.onFinish()
                    dismissLoading()
                }
            })
        }
    }


    private fun logout() {
        SPStaticUtils.remove(SPKeys.USER.name)

        ServiceUtils.stopService(LinphoneService::class.java)
        ServiceUtils.stopService(CallStateService::class.java)

        // NEW_TASK combined with CLEAR_TASK removes this activity and everything beneath it, so
        // Back from the login screen cannot return to the signed-in screens.
        startActivity(Intent(this, LoginActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        })
    }


    override fun onDebouncingClick(v: View?) {
        when (v?.id) {
            R.id.stv_call_type -> {
                popUpCallType()
            }

            R.id.stv_sip -> {
                startActivity(Intent(mActivity, SetSipActivity::class.java))
            }

            R.id.stv_about -> {
                startActivity(Intent(mActivity, AboutActivity::class.java))
            }

            R.id.stv_feedback -> {
                startActivity(Intent(mActivity, FeedbackActivity::class.java))
            }

            // logout runs only from the confirm dialog's listener, not directly on the tap.
            R.id.btn_exit -> {
                ConfirmDialog(this, object : ConfirmDialog.OnClickListener {
                    override fun onClick(dialog: Dialog) {
                        logout()
                    }
                })
                    .setTitle("退出帐号")
                    .setContent("确定要退出当前帐号吗？")
                    .setContentGravity(Gravity.CENTER_HORIZONTAL)
                    .show()
            }
        }
    }
}
