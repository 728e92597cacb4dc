package cn.elnedex.app.linphone

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper

import cn.elnedex.app.activity.sip.VoipActivity
import cn.elnedex.app.event.EventBusData
import cn.elnedex.app.model.SipInfoModel
import cn.elnedex.app.realm.CallAudioRealm
import cn.elnedex.app.realm.CallLogRealm
import cn.elnedex.app.realm.RealmHelper
import cn.elnedex.app.utils.CallHelper
import cn.elnedex.app.utils.DateUtils
import cn.elnedex.app.utils.RecordingHelper

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.linphone.core.Call
import org.linphone.core.Core
import org.linphone.core.CoreListenerStub
import org.linphone.core.Factory
import org.linphone.core.ProxyConfig
import org.linphone.core.RegistrationState

/**
 * Holds the SIP core: registers the stored SIP account, iterates the core on the main looper and
 * forwards its events to the listeners. Each finished call is saved into the history.
 */
class LinphoneService : Service() {

    private lateinit var mCore: Core
    private val mHandler = Handler(Looper.getMainLooper())
    private val mListeners = ArrayList<ILinphoneListener>()

    private val mIterate = object : Runnable {
        override fun run() {
            mCore.iterate()
            mHandler.postDelayed(this, 20)
        }
    }

    private val mCoreListener = object : CoreListenerStub() {
        override fun onCallStateChanged(core: Core, call: Call, state: Call.State, message: String) {
            for (listener in mListeners.toList()) listener.onCallStateChanged(core, call, state, message)
            if (state == Call.State.Released) saveCall(call)
        }

        override fun onRegistrationStateChanged(core: Core, cfg: ProxyConfig, state: RegistrationState, message: String) {
            for (listener in mListeners.toList()) listener.onRegistrationStateChanged(core, cfg, state, message)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        mCore = Factory.instance().createCore(null, null, this)
        mCore.addListener(mCoreListener)
        CallHelper.getSipInfo()?.let { register(it) }
        mHandler.post(mIterate)
        instance = this
    }

    override fun onDestroy() {
        instance = null
        mHandler.removeCallbacks(mIterate)
        mCore.removeListener(mCoreListener)
        super.onDestroy()
    }

    private fun register(info: SipInfoModel) {
        val factory = Factory.instance()
        mCore.addAuthInfo(factory.createAuthInfo(info.account, null, info.pass, null, null, info.ip))
        val cfg = mCore.createProxyConfig()
        cfg.setIdentityAddress(factory.createAddress("sip:${info.account}@${info.ip}"))
        cfg.setServerAddr("sip:${info.ip}:${info.port}")
        cfg.enableRegister(true)
        mCore.addProxyConfig(cfg)
        mCore.setDefaultProxyConfig(cfg)
    }

    fun addListener(listener: ILinphoneListener) {
        mListeners.add(listener)
    }

    fun removeListener(listener: ILinphoneListener) {
        mListeners.remove(listener)
    }

    /**
     * Calls the number at the SIP server, recording the call, and opens the call screen.
     */
    fun onOutgoingStarted(number: String) {
        val params = mCore.createCallParams(null)
        params.setRecordFile(RecordingHelper.getSipRecordingFile(this, number))
        mCore.inviteAddressWithParams(mCore.interpretUrl(number), params)
        startActivity(Intent(this, VoipActivity::class.java).putExtra("number", number)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * SIP calls are calltype 2 with id "2" + callid (the save time in ms).
     */
    private fun saveCall(call: Call) {
        val callid = System.currentTimeMillis()
        val duration = call.duration.toLong()
        RealmHelper.insertCallLog(CallLogRealm(id = "2$callid", callid = callid, number = call.remoteAddress.username,
            calltype = 2, date = DateUtils.currentTimestamp() - duration, duration = duration))
        val file = File(call.params.recordFile)
        if (file.exists()) {
            RealmHelper.insertCallAudio(this, CallAudioRealm(callId = "2$callid", type = 2, file = file.path, key = file.name))
        }
        EventBus.getDefault().post(EventBusData(1))
        CallHelper.uploadCallLog(this)
    }

    companion object {
        @Volatile
        private var instance: LinphoneService? = null

        @JvmStatic
        fun isReady(): Boolean = instance != null

        @JvmStatic
        fun getInstance(): LinphoneService = instance!!

        @JvmStatic
        fun getCore(): Core = getInstance().mCore

        @JvmStatic
        fun getCurrentCall(): Call? = getInstance().mCore.currentCall
    }
}
