/*
 * Shows the screen for an active SIP call. It reads the dialed number from the intent, handles the
 * speaker, mute and hang-up buttons, and uses one Chronometer to show either the call duration or
 * a status text. It listens to LinphoneService only between onResume and onPause, so call and
 * registration changes reach the screen only while it is in the foreground. A Connected state
 * starts the timer, outgoing states show a progress text, and Error shows a mapped message.
 * Released closes the screen after a delay, while the hang-up button finishes it at once.
 */
package cn.elnedex.app.activity.sip

import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.widget.Chronometer
import android.widget.LinearLayout
import android.widget.TextView
import cn.elnedex.app.R
import cn.elnedex.app.base.BaseActivity
import cn.elnedex.app.linphone.ILinphoneListener
import cn.elnedex.app.linphone.LinphoneService
import com.gyf.immersionbar.ImmersionBar
import org.linphone.core.Call
import org.linphone.core.Core
import org.linphone.core.ErrorInfo
import org.linphone.core.ProxyConfig
import org.linphone.core.RegistrationState

class VoipActivity : BaseActivity(), ILinphoneListener {

     override fun getLayoutId(): Int {
        return R.layout.activity_voip
    }
     val  TAG =  this::class.java.simpleName
     lateinit var mAudioManager: AudioManager
    lateinit var number: String

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        mAudioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // If the speakerphone is still on, it is switched off and the mode is set back to normal,
        // so the call starts on the earpiece.
        if (mAudioManager.isSpeakerphoneOn) {
            mAudioManager.isSpeakerphoneOn = false
            mAudioManager.mode = AudioManager.MODE_NORMAL
        }

        // The number must be set here, because initView reads it right after to fill tv_number.
        number = intent.getStringExtra("number")

    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        super.initView(savedInstanceState, contentView)
        val tvNumber = findViewById<TextView>(R.id.tv_number)
        tvNumber.text = number
        applyDebouncingClickListener(
            findViewById<LinearLayout>(R.id.ll_speaker),
            findViewById<LinearLayout>(R.id.ll_callend),
            findViewById<LinearLayout>(R.id.ll_mic)
        )
    }

    override fun setImmersionBar() {
        ImmersionBar.with(this).statusBarColor(R.color.colorVoip).fitsSystemWindows(true).init()
    }

    override fun onDebouncingClick(view: View?) {
        super.onDebouncingClick(view)
        when (view?.id) {
            R.id.ll_speaker -> {
                toggleSpeaker()
            }
            R.id.ll_mic -> {
                toggleMic()
            }
            R.id.ll_callend -> {
                val core = LinphoneService.getCore()
                // A call is terminated only when one exists: the current call is used first, and
                // the first entry of core.calls is used when no call is current.
                if (core.callsNb > 0) {
                    var call = core.currentCall
                    if (call == null) {
                        call = core.calls[0]
                    }
                    call!!.terminate()
                }
                // Finishes right away instead of waiting for the Released callback, which would
                // add a 2 second delay.
                callEnd(false)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs before the listener is added, so returning from the background restores the elapsed
        // time of a call that is already connected.
        resumeCallTimer()
        LinphoneService.getInstance().addListener(this)
    }

    override fun onPause() {
        super.onPause()
        LinphoneService.getInstance().removeListener(this)
    }

    /**
     * 如果是后台进来的，缺少通话时长
     */
    fun resumeCallTimer() {
        val call = LinphoneService.getCurrentCall()
        if (call == null) {
            // finish() does not return early, so with no call the else branch below still sets the
            // proceeding text.
            finish()
        }

        if (call != null && call.duration > 0) {
            updateCurrentCallTimer(call)
        } else {
            findViewById<Chronometer>(R.id.chronometer).text = getString(R.string.voip_proceeding)
        }
    }

    private var isTimerStarted = false
    fun updateCurrentCallTimer(call: Call) {
        isTimerStarted = true
        // Sets the base back by the call's duration in seconds. For example, a duration of 65 with
        // elapsedRealtime at 500000 ms gives a base of 435000, so the display starts at 01:05.
        findViewById<Chronometer>(R.id.chronometer).base =
            SystemClock.elapsedRealtime() - call.duration * 1000
        findViewById<Chronometer>(R.id.chronometer).start()
    }

    fun toggleSpeaker() {
        if (mAudioManager.isSpeakerphoneOn) {
            mAudioManager.isSpeakerphoneOn = false
            mAudioManager.mode = AudioManager.MODE_NORMAL
        } else {
            mAudioManager.isSpeakerphoneOn = true
        }
        // The button's selected state follows the real speakerphone state.
        findViewById<LinearLayout>(R.id.ll_speaker).isSelected = mAudioManager.isSpeakerphoneOn
    }

    fun toggleMic() {
        val core = LinphoneService.getCore()
        core.enableMic(!core.micEnabled())
        // The mic button is shown as selected while the mic is muted.
        findViewById<LinearLayout>(R.id.ll_mic).isSelected = !core.micEnabled()
    }

    fun callEnd(delay: Boolean) {
        log("callEnd")
        // The end text is written 500 ms after stop(), and only if a timer was started; otherwise
        // the status or error text stays.
        if (isTimerStarted) {
            findViewById<Chronometer>(R.id.chronometer).stop()
            findViewById<Chronometer>(R.id.chronometer).postDelayed({
                findViewById<Chronometer>(R.id.chronometer).text = getString(R.string.voip_call_end)
            }, 500)
        }

        if (delay) {
            // The 2 second delay keeps the end or error text visible before the screen closes.
            Handler().postDelayed({
                finish()
            }, 2000)

        } else {
            finish()
        }
    }

    fun showErrMsg(description: String) {
        var msg = getString(R.string.voip_call_fail) + description
        // Codes are matched anywhere in the text, checked in the order 503, 480, 408, 603, and the
        // first match wins. Any other text keeps the generic failure prefix plus the description.
        if (description.contains("503")) {
            msg = "[503]正在切卡，请稍后再拨"
        } else if (description.contains("480")) {
            msg = "[480]号码有误或服务器繁忙"
        } else if (description.contains("408")) {
            msg = "[408]线路忙，请稍后再拨"
        } else if (description.contains("603")) {
            msg = "[603]对方无应答"
        }
        findViewById<Chronometer>(R.id.chronometer).text = msg

    }

    override fun onCallStateChanged(
        core: Core,
        call: Call,
        state: Call.State,
        message: String
    ) {
        if (state == Call.State.Connected) {
            updateCurrentCallTimer(call)
        } else if (state == Call.State.OutgoingInit || state == Call.State.OutgoingProgress || state == Call.State.OutgoingEarlyMedia) {
            findViewById<Chronometer>(R.id.chronometer).text = getString(R.string.voip_proceeding)
        } else if (state == Call.State.End) {
        } else if (state == Call.State.Released) {
            callEnd(true)
        } else if (state == Call.State.Error) {
            val errorInfo: ErrorInfo = call.errorInfo
            // For example, protocolCode 480 with the message "Not Found" gives "[480]Not Found",
            // which showErrMsg turns into its 480 text.
            showErrMsg("[" + errorInfo.protocolCode + "]" + message)
        }
    }

    override fun onRegistrationStateChanged(
        core: Core,
        cfg: ProxyConfig,
        state: RegistrationState,
        message: String
    ) {
        if (state == RegistrationState.Failed) {
            val msg = getString(R.string.voip_reg_fail) + message
            findViewById<Chronometer>(R.id.chronometer).text = msg
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Reports the back key as handled so it cannot leave the call screen; every other key
        // returns false.
        return keyCode == KeyEvent.KEYCODE_BACK
    }
}
