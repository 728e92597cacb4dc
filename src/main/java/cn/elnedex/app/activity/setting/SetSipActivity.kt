/*
 * Edits the SIP connection settings (address, port, account and password) and saves them both to
 * the server and to CallHelper. initData loads the current values from CallHelper.getSipInfo()
 * into mSipInfo, and initView copies them into the four text boxes when they exist. Saving first
 * runs checkFields, then builds a new SipInfoModel from the boxes and sends it as JSON while a
 * loading indicator is shown. Only after the server reports success is the model passed to
 * CallHelper.updateSipInfo.
 */
package cn.elnedex.app.activity.setting

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import cn.elnedex.app.R
import cn.elnedex.app.base.BaseActivity
import cn.elnedex.app.callback.JsonCallback
import cn.elnedex.app.model.CommonResponse
import cn.elnedex.app.model.SipInfoModel
import cn.elnedex.app.utils.CallHelper

import com.blankj.utilcode.util.GsonUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response

import es.dmoral.toasty.Toasty

class SetSipActivity : BaseActivity() {

    /**
     * Holds the loaded settings until a save, then the values being submitted; onSuccess reads it
     * back.
     */
    private var mSipInfo: SipInfoModel? = null

    override fun getLayoutId(): Int = R.layout.activity_set_sip

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        mSipInfo = CallHelper.getSipInfo()
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        super.initView(savedInstanceState, contentView)

        findViewById<TextView>(R.id.tv_title).text = getString(R.string.title_set_sip)
        findViewById<LinearLayout>(R.id.ll_back).visibility = View.VISIBLE

        // When no settings are stored, the boxes stay blank.
        mSipInfo?.let { info ->
            findViewById<EditText>(R.id.edit_sip_ip).setText(info.ip)
            findViewById<EditText>(R.id.edit_sip_port).setText(info.port)
            findViewById<EditText>(R.id.edit_sip_account).setText(info.account)
            findViewById<EditText>(R.id.edit_sip_pass).setText(info.pass)
        }

        applyDebouncingClickListener(
            findViewById(R.id.ll_back),
            findViewById(R.id.btn_save)
        )
    }

    override fun onDebouncingClick(v: View?) {
        when (v?.id) {
            R.id.btn_save -> {
                save()
            }
        }
    }


    /**
     * Fields are checked in the order address, port, account, password, and only the first empty
     * one is reported. For example, with the address filled and the port empty, the warning uses
     * the sip_port label and the method returns false without checking further. The two arrays are
     * matched by index, so a new field needs an entry in both arrays and a wider loop range.
     */
    private fun checkFields(): Boolean {
        val views = arrayOf(
            findViewById<EditText>(R.id.edit_sip_ip),
            findViewById<EditText>(R.id.edit_sip_port),
            findViewById<EditText>(R.id.edit_sip_account),
            findViewById<EditText>(R.id.edit_sip_pass)
        )
        val strings = intArrayOf(
            R.string.sip_domain,
            R.string.sip_port,
            R.string.sip_username,
            R.string.sip_password
        )
        for (i in 0..3) {
            if (views[i].text.isEmpty()) {
                Toasty.warning(this, getString(strings[i]) + "必填").show()
                return false
            }
        }
        return true
    }


    private fun save() {
        if (!checkFields()) return
        val ip = findViewById<EditText>(R.id.edit_sip_ip).text.toString()
        val port = findViewById<EditText>(R.id.edit_sip_port).text.toString()
        val account = findViewById<EditText>(R.id.edit_sip_account).text.toString()
        val pass = findViewById<EditText>(R.id.edit_sip_pass).text.toString()

        // Replaced before the request so that the success handler stores exactly what was sent.
        mSipInfo = SipInfoModel(ip, port, account, pass)

        showLoading("正在保存...")

        OkGo.post<CommonResponse<Void>>("https://www.callservice.example/api/calltype/setsip")
            .params("sip", GsonUtils.toJson(mSipInfo))
            .execute(object : JsonCallback<CommonResponse<Void>>(this) {
                override fun onSuccess(response: Response<CommonResponse<Void>>) {
                    super.onSuccess(response)
                    CallHelper.updateSipInfo(mSipInfo!!)
                    Toasty.success(this@SetSipActivity, response.body().msg).show()
                }

                // onFinish runs after both success and error, so the indicator from showLoading is
                // dismissed either way.
                override fun onFinish() {
                    super.onFinish()
                    dismissLoading()
                }
            })
    }

}
