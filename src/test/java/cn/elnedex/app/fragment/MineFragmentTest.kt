/*
 * Runs MineFragment against routed answers for the user's plan and ads endpoints and checks the
 * mobile number, remaining minutes, the ad banner, the entries that open other screens, and logout
 * behind a confirm dialog. The ads' img addresses point back at the test server, so banner image
 * loads show up as requests too. started pops the next recorded activity start on every read, so
 * each check sees a fresh start, or null when there is none.
 */
package cn.elnedex.app.fragment

import android.content.Intent
import android.view.View
import android.widget.TextView

import cn.elnedex.app.R
import cn.elnedex.app.TestServer
import cn.elnedex.app.activity.WebActivity
import cn.elnedex.app.activity.login.LoginActivity
import cn.elnedex.app.activity.setmeal.OrderActivity
import cn.elnedex.app.activity.setmeal.RechargeActivity
import cn.elnedex.app.activity.setmeal.RecordingActivity
import cn.elnedex.app.activity.setmeal.ReduceActivity
import cn.elnedex.app.activity.setting.AboutActivity
import cn.elnedex.app.activity.setting.FeedbackActivity
import cn.elnedex.app.activity.setting.SettingActivity
import cn.elnedex.app.click
import cn.elnedex.app.freshUser
import cn.elnedex.app.host
import cn.elnedex.app.linphone.LinphoneService
import cn.elnedex.app.route
import cn.elnedex.app.runUntil
import cn.elnedex.app.utils.FuncHelper

import kotlinx.android.synthetic.main.fragment_mine.*

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MineFragmentTest {
    @get:Rule
    val server = TestServer()
    private lateinit var fragment: MineFragment
    /**
     * A getter rather than a stored value: each access consumes one start from the activity's
     * shadow.
     */
    private val started get() = shadowOf(fragment.requireActivity()).nextStartedActivity

    @Before
    fun setUp() {
        freshUser()
        // The setmeal answer carries the mobile 13800000000 and 88 minutes. The ads answer lists
        // two ads whose images are /a.png and /b.png on this server.
        server.route(
            "/api/user/setmeal" to """{"code":1,"msg":"ok","data":{"uid":42,"name":"t","mobile":"13800000000","pwd":"","minutes":88,"expire":"0"}}""",
            "/api/user/ads" to """{"code":1,"msg":"ok","data":[{"img":"${server.server.url("/a.png")}","url":"https://ads.example/a"},""" +
                    """{"img":"${server.server.url("/b.png")}","url":"https://ads.example/b"}]}""")
        fragment = MineFragment.newInstance()
        host(fragment)
    }

    @Test
    fun mobileMinutesAndBanner() {
        // Read right after hosting, without waiting for any answer.
        assertEquals("13800000000", fragment.tv_mobile.text.toString())
        // Waits until both answers are applied: the minutes from setmeal and one banner page per
        // ad.
        runUntil { fragment.stv_recharge.rightString == "剩余88分钟" && fragment.banner.childCount == 2 }
        // The shown ad's image is fetched from its img address.
        val paths = List(3) { server.takeRequest().path }
        assertEquals(setOf("/api/user/setmeal", "/api/user/ads", "/a.png"), paths.toSet())

        // Child 1 is the second ad, so the WebActivity it opens must carry that ad's url.
        fragment.banner.getChildAt(1).performClick()
        val intent = started
        assertEquals(WebActivity::class.java.name, intent.component!!.className)
        assertEquals("https://ads.example/b", intent.getStringExtra("url"))
    }

    @Test
    fun entriesOpenTheirScreens() {
        // The consultant entry opens WebActivity like the banner. Every other entry has its own
        // screen.
        val entries = listOf(fragment.stv_recharge to RechargeActivity::class.java, fragment.stv_order to OrderActivity::class.java,
            fragment.stv_reduce to ReduceActivity::class.java, fragment.stv_recording to RecordingActivity::class.java,
            fragment.stv_feedback to FeedbackActivity::class.java, fragment.stv_setting to SettingActivity::class.java,
            fragment.stv_about to AboutActivity::class.java,
            fragment.stv_consultant to WebActivity::class.java)
        for ((view, screen) in entries) {
            click(view)
            // Because started consumes each start, a start left over from an earlier entry cannot
            // satisfy a later check.
            assertEquals(screen.name, started.component!!.className)
        }
    }

    @Test
    fun logoutAfterConfirming() {
        click(fragment.btn_exit)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("确定要退出当前帐号吗？", dialog.findViewById<TextView>(R.id.tv_content).text.toString())
        // Cancelling closes the dialog, keeps the stored user and starts nothing.
        dialog.findViewById<View>(R.id.tv_cancel).performClick()
        assertFalse(dialog.isShowing)
        assertNotNull(FuncHelper.getUser())
        assertNull(started)

        click(fragment.btn_exit)
        // Confirming clears the user, stops LinphoneService and starts LoginActivity.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        assertNull(FuncHelper.getUser())
        val stopped = shadowOf(RuntimeEnvironment.getApplication()).nextStoppedService
        assertEquals(LinphoneService::class.java.name, stopped.component!!.className)
        val intent = started
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        // Masking checks only the CLEAR_TASK bit, so other flags set on the intent do not affect
        // the result.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }
}
