package cn.elnedex.app.calllog

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.CallLog
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager

import cn.elnedex.app.event.EventBusData
import cn.elnedex.app.realm.CallLogRealm
import cn.elnedex.app.realm.RealmHelper
import cn.elnedex.app.utils.CallHelper

import org.greenrobot.eventbus.EventBus

/**
 * While running, copies the system call log's new entries into the history when a phone call ends.
 */
class CallStateService : Service() {

    private val mHandler = Handler(Looper.getMainLooper())
    private val mReadCallLog = Runnable { readCallLog() }

    @Suppress("DEPRECATION")
    private val mPhoneStateListener = object : PhoneStateListener() {
        private var mLastState = TelephonyManager.CALL_STATE_IDLE

        override fun onCallStateChanged(state: Int, phoneNumber: String?) {
            // The phone app writes the call log just after hanging up, so it is read a moment later.
            if (state == TelephonyManager.CALL_STATE_IDLE && mLastState != state) {
                mHandler.postDelayed(mReadCallLog, 1000)
            }
            mLastState = state
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    @Suppress("DEPRECATION")
    override fun onCreate() {
        super.onCreate()
        telephonyManager().listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
        ready = true
    }

    @Suppress("DEPRECATION")
    override fun onDestroy() {
        ready = false
        telephonyManager().listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE)
        mHandler.removeCallbacks(mReadCallLog)
        super.onDestroy()
    }

    private fun telephonyManager() = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    /**
     * Entries after the latest saved SIM call become calltype 1 records with id "1" + the system id.
     */
    private fun readCallLog() {
        val cursor = contentResolver.query(
            CallLog.Calls.CONTENT_URI,
            arrayOf(CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.DURATION),
            "${CallLog.Calls._ID} > ?", arrayOf(RealmHelper.getLatestCallId()), "${CallLog.Calls._ID} ASC"
        ) ?: return
        cursor.use {
            while (it.moveToNext()) {
                val id = it.getInt(0)
                if (RealmHelper.findCallLogById(id)) continue
                RealmHelper.insertCallLog(CallLogRealm(id = "1$id", callid = id.toLong(), number = it.getString(1),
                    calltype = 1, date = it.getLong(2) / 1000, duration = it.getLong(3)))
            }
        }
        EventBus.getDefault().post(EventBusData(1))
        CallHelper.uploadCallLog(this)
    }

    companion object {
        @Volatile
        private var ready = false

        @JvmStatic
        fun isReady(): Boolean = ready
    }
}
