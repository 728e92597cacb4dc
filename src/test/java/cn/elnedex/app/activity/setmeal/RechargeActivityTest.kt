/*
 * Tests the recharge screen: the package rows and the price shown, pay requests with each pay
 * type, the dialogs shown for a WeChat payment result, and the expiry text. open routes every path
 * the screen calls, builds the activity and waits for both rows and the expiry text. weChatAnswers
 * builds the pay entry screen with a result, and the event it posts reaches the open recharge
 * screen. Controllers are kept so tearDown can destroy each one.
 */
package cn.elnedex.app.activity.setmeal

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import cn.elnedex.app.R
import cn.elnedex.app.TestServer
import cn.elnedex.app.click
import cn.elnedex.app.freshUser
import cn.elnedex.app.params
import cn.elnedex.app.route
import cn.elnedex.app.runUntil
import cn.elnedex.app.wxapi.WXPayEntryActivity

import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.channel.a.b as WeChatChecksum

import kotlinx.android.synthetic.main.activity_recharge.*

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

import java.text.SimpleDateFormat
import java.util.Date

// Tall enough to show both packages. WeChat's SDK ships classes without stack map frames, which a JVM
// rejects; Robolectric's instrumentation writes them.
@Config(qualifiers = "h1000dp", instrumentedPackages = ["com.tencent.mm.opensdk"])
@RunWith(RobolectricTestRunner::class)
class RechargeActivityTest {
    @get:Rule
    val server = TestServer()
    /**
     * Each open adds one controller; expireText opens two screens in one test.
     */
    private val controllers = ArrayList<ActivityController<RechargeActivity>>()

    @Before
    fun setUp() {
        freshUser()
    }

    @After
    fun tearDown() {
        // Destroyed, so that they leave EventBus.
        controllers.forEach { it.pause().stop().destroy() }
    }

    private fun open(expire: String = "0"): RechargeActivity {
        // Routes by path, so any request order works. The pay path answers code 0, so each pay
        // request gets a failure answer.
        server.route(
            "/api/user/setmeal" to """{"code":1,"msg":"ok","data":{"uid":42,"name":"t","mobile":"13800000000","pwd":"","minutes":88,"expire":"$expire"}}""",
            "/api/setmeal/list" to """{"code":1,"msg":"ok","data":[{"id":3,"name":"月卡","price":"30","retail":"50","minutes":"100","remark":"r"},""" +
                    """{"id":5,"name":"季卡","price":"60","retail":"90","minutes":"300","remark":"r"}]}""",
            "/api/order/pay" to """{"code":0,"msg":"下单失败","data":null}""")
        val controller = Robolectric.buildActivity(RechargeActivity::class.java).setup()
        controllers.add(controller)
        val activity = controller.get()
        // Both packages load asynchronously, and the expiry text is filled from the user answer.
        runUntil { activity.recycler_view.childCount == 2 && activity.tv_expire.text.isNotEmpty() }
        return activity
    }

    private fun RechargeActivity.row(i: Int) = recycler_view.getChildAt(i)
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.checked() = findViewById<View>(R.id.iv_setmeal_checked).visibility == View.VISIBLE

    private fun payParams(): Map<String, String> {
        // Other requests of the screen, such as the package list, come first; this skips them up
        // to the next pay request. takeRequest fails if none comes within 5 s.
        while (true) {
            val request = server.takeRequest()
            if (request.path == "/api/order/pay") return request.params()
        }
    }

    @Test
    fun packagesChoiceAndPayment() {
        val activity = open()
        assertEquals("月卡", activity.row(0).text(R.id.tv_setmeal_name))
        assertEquals("原价￥50", activity.row(0).text(R.id.tv_retail_price))
        // The first package starts checked and sets the amount.
        assertEquals(listOf(true, false), listOf(activity.row(0).checked(), activity.row(1).checked()))
        assertEquals("￥30", activity.tv_amount.text.toString())

        activity.row(1).performClick()
        runUntil { activity.row(1).checked() && !activity.row(0).checked() }
        assertEquals("￥60", activity.tv_amount.text.toString())

        click(activity.btn_pay)
        // With no pay type picked, wxpay is sent.
        assertEquals(mapOf("setmeal_id" to "5", "pay_type" to "wxpay"), payParams())
        click(activity.stv_alipay)
        click(activity.btn_pay)
        assertEquals(mapOf("setmeal_id" to "5", "pay_type" to "alipay"), payParams())
    }

    /** Plays the WeChat app's part: opens the pay entry with a payment result, as WeChat's SDK channel does. */
    private fun weChatAnswers(errCode: Int): Dialog {
        val content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID"
        val sdkVersion = 638067200
        val extras = Bundle()
        // PayResp writes its fields, errCode among them, into the extras that handleIntent reads
        // back into a response.
        PayResp().apply { this.errCode = errCode }.toBundle(extras)
        val intent = Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity::class.java).putExtras(extras)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", sdkVersion)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", WeChatChecksum.a(content, sdkVersion, "com.tencent.mm"))
        // The entry screen finishes in onCreate. The result it posts makes the open recharge
        // screen show a dialog, taken here as the latest one.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity::class.java, intent).setup().get().isFinishing)
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun weChatResultShowsSuccessOrFailPopup() {
        val activity = open()
        // -2 is not ERR_OK, so EventBusData(4, 0) is posted; 0 is ERR_OK and posts 1.
        val fail = weChatAnswers(-2)
        assertEquals("支付失败", fail.window!!.decorView.text(R.id.tv_title))

        val success = weChatAnswers(0)
        // Each result gets a new dialog.
        assertTrue(success !== fail)
        assertEquals("支付成功", success.window!!.decorView.text(R.id.tv_title))
        // Names the first package, the one checked by default.
        assertEquals("恭喜你，成功购买[月卡]套餐", success.window!!.decorView.text(R.id.tv_content))
        success.findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun expireText() {
        // expire "0" means no package; the minutes come from the same user answer.
        val none = open("0")
        assertEquals("您还没有购买套餐", none.tv_expire.text.toString())
        assertEquals("剩余分钟：88", none.btn_minutes.text.toString())
        val dated = open("1700000000")
        // expire is in seconds while Date takes milliseconds, so 1700000000 becomes 1700000000000,
        // formatted in the default time zone.
        assertEquals("到期时间：" + SimpleDateFormat("yyyy-MM-dd").format(Date(1700000000000)), dated.tv_expire.text.toString())
    }
}
