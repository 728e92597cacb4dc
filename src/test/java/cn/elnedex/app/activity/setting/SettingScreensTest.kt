/*
 * Robolectric tests drive the feedback, about, settings and SIP settings activities against a
 * TestServer rule, whose requestCount and takeRequest expose what each screen sent. Every test
 * starts from freshUser(). The small helpers open an activity through its whole lifecycle, click
 * or fill views by id, and read back the latest toast or the next started activity. The pattern is
 * always the same: enqueue an answer before the click that sends a request, check the decoded form
 * with params(), then runUntil the toast or the stored state changes. A refusal (the no answer,
 * code 0) must leave stored settings as they were, and YES must store them.
 */
package cn.elnedex.app.activity.setting

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView

import cn.elnedex.app.R
import cn.elnedex.app.TestServer
import cn.elnedex.app.YES
import cn.elnedex.app.activity.WebActivity
import cn.elnedex.app.activity.login.LoginActivity
import cn.elnedex.app.activity.setmeal.OrderActivity
import cn.elnedex.app.activity.setmeal.RechargeActivity
import cn.elnedex.app.activity.setmeal.RecordingActivity
import cn.elnedex.app.activity.setmeal.ReduceActivity
import cn.elnedex.app.calllog.CallStateService
import cn.elnedex.app.click
import cn.elnedex.app.freshUser
import cn.elnedex.app.linphone.LinphoneService
import cn.elnedex.app.model.SipInfoModel
import cn.elnedex.app.params
import cn.elnedex.app.runUntil
import cn.elnedex.app.utils.CallHelper
import cn.elnedex.app.utils.SPKeys

import com.allen.library.SuperTextView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPStaticUtils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Feedback, about, settings and SIP settings, and the title's back arrow of every account screen. */
@RunWith(RobolectricTestRunner::class)
class SettingScreensTest {
    /**
     * This is a refusing answer with code 0. Its msg is expected back as the toast, and the loops
     * compare each answer with it to pick which outcome to assert.
     */
    private val no = """{"code":0,"msg":"失败","data":null}"""
    /**
     * JUnit makes a new test instance per test method, so each test gets its own server and its
     * own answer queue.
     */
    @get:Rule
    val server = TestServer()

    @Before
    fun setUp() {
        // This runs before every test, so stored values such as CALL_TYPE or the SIP info start
        // the same in each one.
        freshUser()
    }

    /**
     * setup() runs create, start, resume and makes the activity visible, so views and click
     * listeners exist before the test touches them.
     */
    private fun <A : Activity> open(screen: Class<A>): A = Robolectric.buildActivity(screen).setup().get()
    /**
     * This id-based overload forwards to the top-level click(View), not to itself, because the
     * argument type differs.
     */
    private fun Activity.click(id: Int) = click(findViewById<View>(id))
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    /**
     * nextStartedActivity takes the intent off the shadow's queue, so two calls check two
     * successive starts. If nothing was started, the !! throws.
     */
    private fun Activity.started() = shadowOf(this).nextStartedActivity.component!!.className
    /**
     * Only the most recent toast is read, so each check must follow the action that raised that
     * toast.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun feedback() {
        val activity = open(FeedbackActivity::class.java)
        // An empty description must warn and send nothing, which is why the request count is still
        // zero afterwards.
        activity.click(R.id.btn_submit)
        assertEquals("请填写问题描述", toast())
        assertEquals(0, server.server.requestCount)

        activity.type(R.id.edit_feedback, "无法拨号")
        // The answer is queued before the click, because the click sends the request.
        server.enqueue("""{"code":1,"msg":"感谢反馈","data":null}""")
        activity.click(R.id.btn_submit)
        // The form carries exactly one field, content, holding the typed text.
        assertEquals(mapOf("content" to "无法拨号"), server.takeRequest().params())
        // The reply is handled asynchronously, so the test waits for the toast that echoes the
        // answer's msg and then for the screen to close.
        runUntil { toast() == "感谢反馈" }
        runUntil { activity.isFinishing }
    }

    @Test
    fun about() {
        val activity = open(AboutActivity::class.java)
        assertEquals("Version1.0.0", activity.findViewById<TextView>(R.id.tv_version).text.toString())
        activity.click(R.id.stv_upgrade)
        assertEquals("当前已是最新版本", toast())
        // Each of the three rows must open WebActivity with a url extra that ends in that row's
        // page name.
        for ((id, page) in listOf(R.id.stv_agreement to "agreement", R.id.stv_secrecy to "secrecy", R.id.stv_rule to "rule")) {
            activity.click(id)
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(WebActivity::class.java.name, intent.component!!.className)
            assertEquals("https://www.callservice.example/intro/$page", intent.getStringExtra("url"))
        }
    }

    @Test
    fun settingsCallTypeSipAndLogout() {
        // CALL_TYPE is stored as an int: 1 shows the SIM label and 2 the SIP label. The first
        // activity is opened only to read its label.
        SPStaticUtils.put(SPKeys.CALL_TYPE.name, 1)
        assertEquals("SIM卡拨号", open(SettingActivity::class.java).findViewById<SuperTextView>(R.id.stv_call_type).rightString)
        SPStaticUtils.put(SPKeys.CALL_TYPE.name, 2)
        val activity = open(SettingActivity::class.java)
        val row = activity.findViewById<SuperTextView>(R.id.stv_call_type)
        assertEquals("SIP网络拨号", row.rightString)

        // Choosing SIM: refused by the server, then accepted.
        for (answer in listOf(no, YES)) {
            server.enqueue(answer)
            activity.click(R.id.stv_call_type)
            // Child 0 of the dialog's radio group is the SIM option, which is why calltype "1" is
            // sent on both passes.
            ShadowDialog.getLatestDialog().findViewById<RadioGroup>(R.id.rg_options).getChildAt(0).performClick()
            assertEquals(mapOf("calltype" to "1"), server.takeRequest().params())
            runUntil { toast() == if (answer == no) "失败" else "ok" }
            // First pass (no): the type stays 2 and the label stays SIP. Second pass (YES): the
            // type becomes 1 and the label becomes SIM.
            assertEquals(if (answer == no) 2 else 1, CallHelper.callType())
            assertEquals(if (answer == no) "SIP网络拨号" else "SIM卡拨号", row.rightString)
        }

        // The SIP row opens SetSipActivity.
        activity.click(R.id.stv_sip)
        assertEquals(SetSipActivity::class.java.name, activity.started())

        activity.click(R.id.btn_exit)
        // Logging out needs the confirm button of the dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // The two stopped services are compared as a set, so their order does not matter; each
        // nextStoppedService call takes one off the queue.
        assertEquals(setOf(LinphoneService::class.java.name, CallStateService::class.java.name),
            setOf(app.nextStoppedService.component!!.className, app.nextStoppedService.component!!.className))
        // After logout the stored user is gone, and the login screen is started.
        assertNull(SPStaticUtils.getString(SPKeys.USER.name, null))
        assertEquals(LoginActivity::class.java.name, activity.started())
    }

    @Test
    fun sipSettings() {
        // This is a var because a fresh instance is opened again at the end to check what was
        // stored.
        var activity = open(SetSipActivity::class.java)
        val fields = listOf(R.id.edit_sip_ip to "sip.example", R.id.edit_sip_port to "5060",
            R.id.edit_sip_account to "1001", R.id.edit_sip_pass to "pw")
        // Each save with fields still empty must name the first empty field; that field is filled
        // before the next save. Trace: the first save names the server, then the IP is typed; the
        // next save names the port, and so on until all four are filled. None of these saves sends
        // a request.
        for ((field, label) in fields.zip(listOf("SIP服务器", "端口", "SIP账号", "SIP密码"))) {
            activity.click(R.id.btn_save)
            assertEquals(label + "必填", toast())
            activity.type(field.first, field.second)
        }
        assertEquals(0, server.server.requestCount)

        val info = SipInfoModel("sip.example", "5060", "1001", "pw")
        for (answer in listOf(no, YES)) {
            server.enqueue(answer)
            activity.click(R.id.btn_save)
            // The form sends a single sip parameter holding the Gson JSON of the SipInfoModel.
            assertEquals(mapOf("sip" to GsonUtils.toJson(info)), server.takeRequest().params())
            runUntil { toast() == if (answer == no) "失败" else "ok" }
            // After a refusal getSipInfo() is still null; after YES it equals the typed info.
            assertEquals(if (answer == no) null else info, CallHelper.getSipInfo())
        }

        activity = open(SetSipActivity::class.java)
        // A new instance must fill each field with the stored value, in the same order.
        assertEquals(fields.map { it.second }, fields.map { activity.findViewById<EditText>(it.first).text.toString() })
    }

    @Test
    fun backArrowClosesEachScreen() {
        // Each listed screen has an ll_back view in its title.
        for (screen in listOf(OrderActivity::class.java, ReduceActivity::class.java, RecordingActivity::class.java,
                RechargeActivity::class.java, FeedbackActivity::class.java, AboutActivity::class.java,
                SettingActivity::class.java, SetSipActivity::class.java)) {
            val activity = open(screen)
            activity.click(R.id.ll_back)
            // The screen's simple name is the failure message, so a failing screen names itself.
            assertTrue(screen.simpleName, activity.isFinishing)
        }
    }
}
