/*
 * Places an outgoing SIP call through LinphoneService once the audio and storage permissions are
 * held. A grant comes back through onRequestPermissionsResult, EasyPermissions and
 * onPermissionsGranted into voip, which starts the service first when it is not ready and then
 * dials from number. Callers must set number before starting, and subclasses override afterCall to
 * act once a call is handed off.
 */
package cn.elnedex.app.base

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE

import cn.elnedex.app.R
import cn.elnedex.app.linphone.LinphoneService
import cn.elnedex.app.linphone.ServiceStartListener
import cn.elnedex.app.linphone.ServiceStartThread

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

abstract class PermissionActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {

    //要拨打的电话
    lateinit var number: String

    /** Requested under 600; a call waits until all of them are held. */
    private val microPhonePerms = arrayOf(RECORD_AUDIO, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)

    /**
     * This is the entry point for a call. With every permission already held it dials at once;
     * otherwise the system dialog appears and the answer returns through onPermissionsGranted or
     * onPermissionsDenied.
     */
    fun checkMicroPhonePermission() {
        if (!EasyPermissions.hasPermissions(this, *microPhonePerms)) {
            //未授权申请权限
            EasyPermissions.requestPermissions(this, "为了正常使用，请允许使用音频和读写本地存储权限", 600, *microPhonePerms)
        } else {
            voip()
        }
    }

    fun voip() {
        if (!LinphoneService.isReady()) {
            log("LinphoneService is not running")
            showLoading(getString(R.string.voip_service))
            // The listener's onServiceReady closes the loading indicator and only then places the
            // call, so the call never starts before the service reports ready.
            ServiceStartThread(
                this, LinphoneService::class.java,
                object : ServiceStartListener {
                    override fun onServiceReady() {
                        log("ServiceStartThread")
                        dismissLoading(Runnable { voipCalling() })
                    }
                }
            ).start()
        } else voipCalling()
    }

    fun voipCalling() {
        // number must be set before this runs, because reading an unset lateinit value throws. It
        // is cleared afterwards, so the next call needs a new number.
        LinphoneService.getInstance().onOutgoingStarted(number)
        number = ""
        afterCall()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        when (requestCode) {
            // 600 must match the code passed to requestPermissions in checkMicroPhonePermission. A
            // partial grant also lands here, so the call waits until every permission is held.
            600 -> if (EasyPermissions.hasPermissions(this, *microPhonePerms)) voip()
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        val sb = StringBuilder()
        when (requestCode) {
            100 ->  {
                sb.run {
                    append("拨打电话")
                    append("、读取通话记录")
                    append("、录音")
                    append("、读写本地存储")
                }
            }
            200 -> sb.append("读取通讯录")
            300 -> sb.append("读写SD卡")
            400 -> sb.append("发送短信")
            500 -> sb.append("读写日历")
            600 -> {
                sb.run {
                    append("通话录音")
                    append("、读写本地存储")
                }
            }
        }
        // Only 600 is requested here, yet codes 100 to 500 still get labels. Any other code leaves
        // sb empty and shows nothing. The settings dialog appears only after a permanent refusal.
        if (sb.isNotEmpty() && EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this)
                .setTitle("授权申请")
                .setRationale("此功能需要允许${sb}权限，否则无法正常使用，是否打开设置")
                .setPositiveButton("好").setNegativeButton("不行").build().show()
        }
    }

    /**
     * This runs right after the call is handed to LinphoneService and number is cleared. It is
     * empty by default.
     */
    open fun afterCall(){

    }

}
