/*
 * Tests the login screen against a TestServer: SMS code and login, a password login the server
 * rejects, one-tap login, the support number and the protocol links. Answers are queued before the
 * click that sends a request, and takeRequest then reads what the app sent. chooseLoginType opens
 * the type popup and picks an option; assertOpensMain waits for the asynchronous login result.
 */
package cn.elnedex.app.activity.login

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View

import cn.elnedex.app.R
import cn.elnedex.app.TestServer
import cn.elnedex.app.activity.MainActivity
import cn.elnedex.app.activity.WebActivity
import cn.elnedex.app.click
import cn.elnedex.app.params
import cn.elnedex.app.runUntil
import cn.elnedex.app.utils.FuncHelper

import com.blankj.utilcode.util.Utils

import kotlinx.android.synthetic.main.activity_login.*

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    /**
     * A success envelope whose user has uid 42, the value assertOpensMain reads back from the
     * stored user.
     */
    private val userJson = """{"code":1,"msg":"ok","data":{"uid":42,"name":"t","mobile":"13800000000","pwd":"","minutes":0,"expire":"0"}}"""
    @get:Rule
    val server = TestServer()
    private lateinit var activity: LoginActivity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    }

    private fun chooseLoginType(id: Int): View {
        click(activity.btn_login_type)
        // The popup opened by the button is the latest dialog. Its decor view is returned so tests
        // can still read the option visibilities after the pick dismisses the popup.
        val popup = ShadowDialog.getLatestDialog()
        popup.findViewById<View>(id).performClick()
        return popup.window!!.decorView
    }

    private fun assertOpensMain() {
        // The login answer arrives off the main thread, so the looper runs until a start is
        // queued. Then main must be started, login must be finishing and user 42 must be cached.
        runUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
        assertEquals(42, FuncHelper.getUser()!!.uid)
    }

    @Test
    fun smsLogin() {
        click(activity.btn_get_code)
        // An empty number is rejected locally: a toast shows and no request is sent.
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast())
        assertEquals(0, server.server.requestCount)

        activity.edit_mobile.setText("13800000000")
        server.enqueue("""{"code":1,"msg":"验证码已发送","data":""}""")
        click(activity.btn_get_code)
        val codeRequest = server.takeRequest()
        assertEquals("/api/login/sms", codeRequest.requestUrl!!.encodedPath)
        assertEquals(mapOf("mobile" to "13800000000"), codeRequest.params())
        // The button is disabled only once the code answer is handled, so this waits for that
        // before reading the server's msg as the toast.
        runUntil { !activity.btn_get_code.isEnabled }
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast())

        activity.edit_code.setText("1234")
        server.enqueue(userJson)
        click(activity.btn_login)
        assertEquals(mapOf("mobile" to "13800000000", "code" to "1234", "login_type" to "sms"), server.takeRequest().params())
        assertOpensMain()
    }

    @Test
    fun passwordLoginWithServerError() {
        val popup = chooseLoginType(R.id.stv_login_pwd)
        // The form shown (sms) is left out of the popup; one-tap can work here, so it is offered.
        assertEquals(View.GONE, popup.findViewById<View>(R.id.stv_login_sms).visibility)
        assertEquals(View.VISIBLE, popup.findViewById<View>(R.id.stv_login_aliphone).visibility)
        assertEquals(View.VISIBLE, activity.ll_login_pwd.visibility)

        activity.edit_mobile.setText("13800000000")
        activity.edit_pwd.setText("secret")
        // code 0 marks a failure: its msg is toasted, the screen stays open and nothing is
        // started.
        server.enqueue("""{"code":0,"msg":"密码错误","data":null}""")
        click(activity.btn_login)
        assertEquals(mapOf("mobile" to "13800000000", "pwd" to "secret", "login_type" to "pwd"), server.takeRequest().params())
        runUntil { ShadowToast.getTextOfLatestToast() == "密码错误" }
        assertFalse(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun oneTapLogin() {
        // Queued first, because picking the one-tap option sends the login request at once,
        // carrying the token the activity obtained as phone_token.
        server.enqueue(userJson)
        chooseLoginType(R.id.stv_login_aliphone)
        val params = server.takeRequest().params()
        assertEquals("aliphone", params["login_type"])
        assertTrue(activity.mAliToken.isNotEmpty())
        assertEquals(activity.mAliToken, params["phone_token"])
        assertOpensMain()
    }

    @Test
    fun supportTextDialsTheBareNumber() {
        Utils.init(activity.application) // utilcode dials through the app it holds, else an earlier test's
        click(activity.tv_consultant)
        assertEquals("tel:400-000-0000", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun protocolLinksOpenWebActivity() {
        val text = activity.tv_protocol.text as Spanned
        // Sorted by start so the spans line up with the order of expected.
        val spans = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
        val expected = listOf("agreement" to "用户协议", "secrecy" to "隐私政策", "rule" to "计费规则")
        assertEquals(expected.size, spans.size)
        for ((span, page) in spans.zip(expected)) {
            span.onClick(activity.tv_protocol)
            // Each nextStartedActivity call consumes one intent, so every pass reads the intent of
            // its own span.
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(WebActivity::class.java.name, intent.component!!.className)
            assertEquals("https://voip-app.example/intro/${page.first}", intent.getStringExtra("url"))
            assertEquals(page.second, intent.getStringExtra("title"))
        }
    }
}
