/*
 * Robolectric tests cover CallFragment's dialer: keypad editing and paste, history grouped per
 * number for the current uid, SIP and SIM calls that end as history rows, denied permissions, and
 * a refusing server. Every test must call open(), because tearDown destroys hostActivity, a
 * lateinit that would otherwise throw. tearDown also destroys every service controller collected
 * in services. Call flows route the check and upload paths on TestServer, then wait with runUntil
 * for the service, the started activity and the refreshed adapter in turn. SystemCallLog answers
 * the call log query in the SIM test.
 */
package cn.elnedex.app.fragment

import android.Manifest.permission.CALL_PHONE
import android.Manifest.permission.READ_CALL_LOG
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.CallLog
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.elnedex.app.App
import cn.elnedex.app.R
import cn.elnedex.app.TestServer
import cn.elnedex.app.YES
import cn.elnedex.app.activity.sip.VoipActivity
import cn.elnedex.app.adapter.CallGroupAdapter
import cn.elnedex.app.click
import cn.elnedex.app.event.EventBusData
import cn.elnedex.app.freshUser
import cn.elnedex.app.host
import cn.elnedex.app.linphone.LinphoneService
import cn.elnedex.app.model.SipInfoModel
import cn.elnedex.app.realm.CallAudioRealm
import cn.elnedex.app.realm.CallLogRealm
import cn.elnedex.app.realm.RealmHelper
import cn.elnedex.app.route
import cn.elnedex.app.runUntil
import cn.elnedex.app.startRequestedService
import cn.elnedex.app.utils.CallHelper
import cn.elnedex.app.utils.SPKeys

import com.blankj.utilcode.util.SPStaticUtils

import io.realm.Realm

import org.greenrobot.eventbus.EventBus
import org.junit.After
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CallFragmentTest {
    @get:Rule
    val server = TestServer()
    private lateinit var fragment: CallFragment
    private lateinit var hostActivity: ActivityController<*>
    /**
     * Every service a test starts is added here so that tearDown destroys it.
     */
    private val services = ArrayList<ServiceController<*>>()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        freshUser()
    }

    @After
    fun tearDown() {
        hostActivity.destroy()
        services.forEach { it.destroy() }
    }

    private fun open() {
        fragment = CallFragment.newInstance()
        // host() attaches the new fragment to an activity controller, which is kept for
        // destruction.
        hostActivity = host(fragment)
    }

    /**
     * requireView() throws if the fragment's view does not exist yet, so this works only after
     * open().
     */
    private fun <V : View> view(id: Int): V = fragment.requireView().findViewById(id)
    private fun number() = view<TextView>(R.id.tv_number).text.toString()
    private fun dial(digits: String) {
        // Keys are looked up by the name ll_num_<digit>, so only the digits 0-9 resolve. For any
        // other character getIdentifier returns 0 and no view is found.
        digits.forEach { view<View>(app.resources.getIdentifier("ll_num_$it", "id", app.packageName)).performClick() }
        click(view(R.id.ll_call))
    }
    private fun adapter() = view<RecyclerView>(R.id.recycler_view).adapter as CallGroupAdapter

    /** The texts of a history row as the adapter binds them: name (with count) and location. */
    private fun row(position: Int): List<String> {
        val recycler = view<RecyclerView>(R.id.recycler_view)
        // A fresh holder is created and bound outside the RecyclerView, so a row's texts can be
        // read without layout.
        val holder = adapter().createViewHolder(recycler, adapter().getItemViewType(position))
        adapter().bindViewHolder(holder, position)
        return listOf(R.id.tv_name, R.id.tv_location).map { holder.itemView.findViewById<TextView>(it).text.toString() }
    }

    private fun paste(text: String) {
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("", text))
        view<View>(R.id.ll_pound_sign).performLongClick()
    }

    @Test
    fun dialerKeys() {
        open()
        // Keys append in order, giving "10*#".
        listOf(R.id.ll_num_1, R.id.ll_num_0, R.id.ll_asterisk, R.id.ll_pound_sign).forEach { view<View>(it).performClick() }
        assertEquals("10*#", number())
        click(view(R.id.ll_del))
        assertEquals("10*", number())
        // A long press on delete clears everything, and the number row hides when the number is
        // empty.
        view<View>(R.id.ll_del).performLongClick()
        assertEquals("", number())
        assertEquals(View.GONE, view<View>(R.id.ll_number).visibility)

        paste("138 0013-8000")
        assertEquals("138 0013-8000", number())
        // Spaces and dashes are accepted, but "+" is refused with a toast and the number stays
        // unchanged.
        paste("+86 138")
        assertEquals("粘贴内容只能为数字", ShadowToast.getTextOfLatestToast())
        assertEquals("138 0013-8000", number())

        view<View>(R.id.ll_del).performLongClick()
        click(view(R.id.ll_call))
        // Calling with an empty number only warns.
        assertEquals("电话号码不能为空", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun historyOfTheUserNewestFirstOnePerNumber() {
        open()
        assertEquals(0, adapter().data.size)
        // Refreshing an empty history again sets the empty view again while it is shown: it must stay on screen.
        repeat(2) {
            // Event 1 makes the fragment reload its history.
            EventBus.getDefault().post(EventBusData(1))
            view<RecyclerView>(R.id.recycler_view).run {
                // Measuring and laying out the list attaches the empty view, which makes isShown
                // meaningful.
                measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
                layout(0, 0, 1080, 1920)
            }
        }
        assertEquals("暂无数据", (adapter().emptyView as ViewGroup).getChildAt(0).let { (it as TextView).text })
        assertTrue(adapter().emptyView.isShown)

        // Another account on the device called one of the same numbers: its row stays its own.
        App.instance.uid = 7
        // The uid 7 call is the newest of all, but it belongs to another account.
        RealmHelper.insertCallLog(CallLogRealm(id = "a", number = "10086", calltype = 2, date = 400))
        App.instance.uid = 42
        RealmHelper.insertCallLog(CallLogRealm(id = "b", number = "10086", calltype = 2, date = 100))
        RealmHelper.insertCallLog(CallLogRealm(id = "c", number = "10010", calltype = 2, date = 200))
        // For uid 42, 10086 has dates 100 and 300 and 10010 has date 200. Ordered by each number's
        // newest call, 10086 (300) comes before 10010 (200), and 10086 counts 2 calls, not 3.
        RealmHelper.insertCallLog(CallLogRealm(id = "d", number = "10086", calltype = 2, date = 300))
        EventBus.getDefault().post(EventBusData(1))

        assertEquals(listOf("10086", "10010"), adapter().data.map { it.number })
        assertEquals(listOf("10086 (2)", "归属地未知"), row(0))
    }

    @Test
    fun sipCallConnectsEndsAndIsSaved() {
        // A stored SIP account plus the granted mic and storage permissions make the call take the
        // SIP route.
        CallHelper.updateSipInfo(SipInfoModel("sip.example", "5060", "1001", "secret"))
        shadowOf(app).grantPermissions(RECORD_AUDIO, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        server.route("/api/call/check" to YES, "/api/calllog/upload" to """{"code":1,"msg":"ok","data":[]}""")
        open()
        dial("10086")

        // The service is kept so that tearDown destroys it.
        services += startRequestedService()
        runUntil { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(VoipActivity::class.java.name, intent.component!!.className)
        assertEquals("10086", intent.getStringExtra("number"))
        // The dialled number is cleared once the call starts.
        assertEquals("", number())

        val voip = Robolectric.buildActivity(VoipActivity::class.java, intent).setup().get()
        // Robolectric leaves the window's visibility GONE, which keeps a Chronometer from ticking: show it.
        voip.window.decorView.dispatchWindowVisibilityChanged(View.VISIBLE)
        // The test waits until the call has lasted at least 2 seconds, and then expects the
        // chronometer to read "00:02".
        runUntil { LinphoneService.getCurrentCall()!!.duration >= 2 }
        assertEquals("00:02", voip.findViewById<TextView>(R.id.chronometer).text.toString())

        click(voip.findViewById(R.id.ll_callend))
        assertTrue(voip.isFinishing)
        // Ending the call saves it: the history's first row has the dialled number and a duration
        // of 2.
        runUntil { adapter().data.isNotEmpty() }
        assertEquals("10086", adapter().data[0].number)
        assertEquals(2L, adapter().data[0].duration)
        val audio = Realm.getDefaultInstance().where(CallAudioRealm::class.java).findFirst()!!
        // The saved recording row carries uid 42.
        assertEquals(42, audio.uid)
    }

    @Test
    fun partialGrantPlacesNoCall() {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        open()
        // Storage is granted, the microphone (SIP route, 200) or the phone (SIM route, 100) is not.
        mapOf(200 to arrayOf(RECORD_AUDIO, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE),
            100 to arrayOf(CALL_PHONE, READ_CALL_LOG, READ_PHONE_STATE, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        ).forEach { (code, perms) ->
            fragment.onRequestPermissionsResult(code, perms, perms.map { if ("STORAGE" in it) 0 else -1 }.toIntArray())
            assertFalse(fragment.loadingPopup.isShow)
        }
    }

    @Test
    fun serverSayingNoStopsTheCall() {
        server.route("/api/call/check" to """{"code":0,"msg":"余额不足","data":null}""")
        open()
        dial("10086")
        // The refusing answer's msg is shown as a toast, and no service is started.
        runUntil { ShadowToast.getTextOfLatestToast() == "余额不足" }
        assertNull(shadowOf(app).peekNextStartedService())
    }

    @Test
    fun simCallAndItsCallLogBecomeAHistoryRowWithTheServersName() {
        // CALL_TYPE 1 selects the SIM route.
        SPStaticUtils.put(SPKeys.CALL_TYPE.name, 1)
        shadowOf(app).grantPermissions(CALL_PHONE, READ_CALL_LOG, READ_PHONE_STATE, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        // The upload answer returns one record whose callchat supplies the name and location shown
        // in the row.
        server.route("/api/call/check" to YES, "/api/calllog/upload" to
            """{"code":1,"msg":"ok","data":[{"id":"15","status":1,"callchat":{"name":"张三","company":"某公司","location":"北京"}}]}""")
        // The provider is registered under CallLog.AUTHORITY, so the app's call log query reaches
        // SystemCallLog.
        Robolectric.setupContentProvider(SystemCallLog::class.java, CallLog.AUTHORITY)
        open()
        dial("10086")

        services += startRequestedService()
        runUntil { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, intent.action)
        // The SIM route starts ACTION_CALL with a tel: URI of the dialled number.
        assertEquals("tel:10086", intent.dataString)

        val phone = shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK)
        // Going off-hook and then idle ends the call; the test then waits for the history row to
        // show the server's name.
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE)
        runUntil { adapter().data.firstOrNull()?.name == "张三" }
        // The row shows the name, then the number and location joined by " | ".
        assertEquals(listOf("张三", "10086 | 北京"), row(0))
        // The id of the call log row read from the provider becomes the latest stored call id.
        assertEquals("5", RealmHelper.getLatestCallId())
    }

    /** The system call log holding one new entry, id 5, after the id the app asks from. */
    class SystemCallLog : ContentProvider() {
        override fun onCreate() = true
        /**
         * The first selection argument is compared with 5. Only below 5 does the cursor return the
         * one row with id 5 and number 10086, so a later query from id 5 gets nothing.
         * MatrixCursor.addRow throws unless the projection has exactly four columns.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(projection).apply { if (args!![0].toInt() < 5) addRow(arrayOf<Any>(5, "10086", 1_700_000_000_000L, 65)) }
        /**
         * Nothing else of the provider is used: these return null or 0.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }
}
