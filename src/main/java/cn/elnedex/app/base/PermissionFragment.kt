/*
 * Drives an outgoing call from a fragment along one of two routes, SIM or SIP, and reads contacts
 * on request. callNumber rejects an empty number, then CallHelper picks the route. Each route
 * checks its own permission set, requests it under its own code if missing, and starts its
 * background service behind a loading popup when that service is not ready. Grants return through
 * onRequestPermissionsResult and onPermissionsGranted into the same route, and both routes end by
 * clearing number and calling afterCall.
 */
package cn.elnedex.app.base

import android.Manifest.permission.CALL_PHONE
import android.Manifest.permission.READ_CALL_LOG
import android.Manifest.permission.READ_CONTACTS
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import cn.elnedex.app.R
import cn.elnedex.app.calllog.CallStateService
import cn.elnedex.app.linphone.LinphoneService
import cn.elnedex.app.linphone.ServiceStartListener
import cn.elnedex.app.linphone.ServiceStartThread
import cn.elnedex.app.utils.CallHelper

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView

import es.dmoral.toasty.Toasty

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

abstract class PermissionFragment : BaseImmersionFragment(), EasyPermissions.PermissionCallbacks {

    //要拨打的号码
    protected var number: String = ""

    /**
     * This is created in onViewCreated, so the loading helpers throw if they are used before the
     * view exists.
     */
    lateinit var loadingPopup: LoadingPopupView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadingPopup = XPopup.Builder(mActivity).hasShadowBg(false).asLoading()
    }

    /**
     * The title is set only while no popup is showing, so a second call leaves the first message
     * in place.
     */
    fun showLoading(msg: String) {
        if (!loadingPopup.isShow) {
            log("showLoading")
            loadingPopup.setTitle(msg)
            loadingPopup.show()
        }
    }

    fun dismissLoading() {
        if (loadingPopup.isShow) {
            log("dismissLoading")
            loadingPopup.delayDismiss(500)
        }
    }

    /**
     * This closes the popup 500 ms later and then runs runnable. If the popup is not showing,
     * nothing happens and runnable is never run, so callers show it first, as sim and sip do.
     */
    fun dismissLoading(runnable: Runnable) {
        if (loadingPopup.isShow) {
            log("dismissLoading")
            loadingPopup.delayDismissWith(500, runnable)
        }
    }

    /**
     * This hook runs after either route has dialed and cleared number. It is empty by default.
     */
    open fun afterCall() {

    }

    /**
     * This hook runs once READ_CONTACTS is held, either at once or after a grant under code 300.
     */
    open fun readContacts() {

    }

    fun callNumber() {
        // This check guards both routes, so no service is started and no permission is asked for
        // without a number.
        if (number.isEmpty()) {
            Toasty.warning(mActivity, "电话号码不能为空").show()
            return
        }
        // Once CallHelper.check runs its callback, call type 1 dials by SIM and any other type by SIP.
        CallHelper.check(mActivity) {
            if (CallHelper.callType() == 1) checkCallPermission() else checkMicroPhonePermission()
        }
    }

    /** The SIM route's permissions, requested under 100; a call waits until all of them are held. */
    private val callPerms = arrayOf(
        CALL_PHONE,
        READ_CALL_LOG,
        READ_PHONE_STATE,
        READ_EXTERNAL_STORAGE,
        WRITE_EXTERNAL_STORAGE
    )

    /** The SIP route's permissions, requested under 200. */
    private val microPhonePerms = arrayOf(
        RECORD_AUDIO,
        READ_EXTERNAL_STORAGE,
        WRITE_EXTERNAL_STORAGE
    )

    private fun checkCallPermission() {
        if (!EasyPermissions.hasPermissions(mActivity, *callPerms)) {
            //未授权申请权限
            EasyPermissions.requestPermissions(
                this,
                "为了正常使用，请允许拨打电话、读取通话记录、读写本地存储权限!",
                100,
                *callPerms
            )
        } else {
            sim()
        }
    }

    private fun sim() {
        // When CallStateService is not ready, it is started on a ServiceStartThread. The call then
        // waits for onServiceReady, which closes the popup before dialing.
        if (!CallStateService.isReady()) {
            log("CallStateService is not running")
            showLoading(getString(R.string.voip_service))
            ServiceStartThread(
                mActivity, CallStateService::class.java,
                object : ServiceStartListener {
                    override fun onServiceReady() {
                        log("ServiceStartThread")
                        dismissLoading(Runnable { simCalling() })
                    }
                }
            ).start()
        } else simCalling()
    }

    open fun simCalling() {
        //申请到权限，直接拨打电话
        val uri = Uri.parse("tel:$number")
        // ACTION_CALL dials without the dialer's confirmation and needs CALL_PHONE, which is why
        // this route asks for callPerms first. The number is cached before it is cleared, since
        // clearing it first would lose it.
        startActivity(Intent(Intent.ACTION_CALL, uri))
        CallHelper.cacheCallNumber(number)
        number = ""
        afterCall()
    }

    //检查录音权限
    private fun checkMicroPhonePermission() {
        if (!EasyPermissions.hasPermissions(mActivity, *microPhonePerms)) {
            //未授权申请权限
            EasyPermissions.requestPermissions(
                this,
                "为了正常使用，请允许通话录音、读写本地存储权限!",
                200,
                *microPhonePerms
            )
        } else sip()
    }

    private fun sip() {
        // This is the same wait as in sim, but for LinphoneService. onOutgoingStarted places the
        // SIP call once the popup has closed.
        if (!LinphoneService.isReady()) {
            log("LinphoneService is not running")
            showLoading(getString(R.string.voip_service))
            ServiceStartThread(
                mActivity, LinphoneService::class.java,
                object : ServiceStartListener {
                    override fun onServiceReady() {
                        log("ServiceStartThread")
                        dismissLoading(Runnable { sipCalling() })
                    }
                }
            ).start()
        } else sipCalling()
    }

    open fun sipCalling() {
        LinphoneService.getInstance().onOutgoingStarted(number)
        number = ""
        afterCall()
    }

    /**
     * Unlike the call routes, this needs only one permission, so a grant under 300 goes straight
     * to readContacts without a second check.
     */
    protected open fun checkContactsPermission() {
        if (!EasyPermissions.hasPermissions(mActivity, READ_CONTACTS)) {
            EasyPermissions.requestPermissions(
                this,
                "为了正常使用，请允许读取通讯录权限!",
                300,
                READ_CONTACTS
            )
        } else readContacts()
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Codes must match those passed to requestPermissions in checkCallPermission,
        // checkMicroPhonePermission and checkContactsPermission. A partial grant also lands here,
        // so a call waits until every permission of its route is held.
        when (requestCode) {
            100 -> if (EasyPermissions.hasPermissions(mActivity, *callPerms)) sim()
            200 -> if (EasyPermissions.hasPermissions(mActivity, *microPhonePerms)) sip()
            300 -> readContacts()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions sorts the result into granted and denied lists and calls
        // onPermissionsGranted or onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        val sb = StringBuilder()
        when (requestCode) {
            100 ->  {
                sb.run {
                    append("拨打电话")
                    append("、读取通话记录")
                    append("、读写本地存储")
                }
            }
            200 ->  sb.run {
                append("通话录音")
                append("、读写本地存储")
            }
            300 -> sb.append("读取通讯录")
        }
        // The labels name the refused route's permissions, and an unknown code leaves sb empty and
        // shows no dialog. The settings dialog appears only after a permanent refusal. For
        // example, denying code 200 with "don't ask again" ticked offers settings with the
        // recording and storage labels.
        if (sb.isNotEmpty() && EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this)
                .setTitle("授权申请")
                .setRationale("此功能需要授予${sb}权限，否则无法正常使用，是否打开设置")
                .setPositiveButton("前往设置").setNegativeButton("下次再说").build().show()
        }
    }
}
