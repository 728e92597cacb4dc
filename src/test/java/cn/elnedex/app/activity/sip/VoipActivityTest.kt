/*
 * A Robolectric test creates LinphoneService, starts an outgoing call to a number, and builds
 * VoipActivity from the intent that call start produced. It then checks the shown number, the
 * speaker and mic toggles against AudioManager and the Linphone core, and the text the chronometer
 * shows when the call fails.
 */
package cn.elnedex.app.activity.sip

import android.content.Context
import android.media.AudioManager
import android.view.View
import android.widget.TextView

import cn.elnedex.app.R
import cn.elnedex.app.TestServer
import cn.elnedex.app.click
import cn.elnedex.app.freshUser
import cn.elnedex.app.linphone.LinphoneService
import cn.elnedex.app.runUntil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VoipActivityTest {
    @get:Rule
    val server = TestServer()

    @Before
    fun setUp() {
        freshUser()
    }

    /** With no SIP account the call cannot be placed: the server's 480 shows with its meaning. */
    @Test
    fun errorTextAndToggles() {
        // Only onCreate runs; that is enough for getInstance() and getCore() to work in the rest
        // of the test.
        val service = Robolectric.buildService(LinphoneService::class.java).create()
        LinphoneService.getInstance().onOutgoingStarted("10086")
        // onOutgoingStarted started the activity; its intent is taken from the application's
        // shadow.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val voip = Robolectric.buildActivity(VoipActivity::class.java, intent).setup().get()
        assertEquals("10086", voip.findViewById<TextView>(R.id.tv_number).text.toString())

        val speaker = voip.findViewById<View>(R.id.ll_speaker)
        val audio = voip.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Two clicks turn the speaker on and then off, and the selected state must follow
        // AudioManager each time.
        click(speaker)
        assertTrue(speaker.isSelected && audio.isSpeakerphoneOn)
        click(speaker)
        assertFalse(speaker.isSelected || audio.isSpeakerphoneOn)
        val mic = voip.findViewById<View>(R.id.ll_mic)
        // A selected mic view means muted: micEnabled() is false until the second click.
        click(mic)
        assertTrue(mic.isSelected)
        assertFalse(LinphoneService.getCore().micEnabled())
        click(mic)
        assertTrue(LinphoneService.getCore().micEnabled())

        val chronometer = voip.findViewById<TextView>(R.id.chronometer)
        // The failure arrives asynchronously; the text holds a bracketed code followed by its
        // message.
        runUntil { chronometer.text.startsWith("[") }
        assertEquals("[480]号码有误或服务器繁忙", chronometer.text.toString())
        service.destroy()
    }
}
