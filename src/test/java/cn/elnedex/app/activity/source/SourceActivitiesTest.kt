/*
 * Robolectric tests cover adding a source by hand, importing numbers that the server reads from a
 * photo, and the import result screen. The test instance registers with the default EventBus in
 * setUp and unregisters in tearDown. onEvent records every EventBusData id, so tests can check
 * whether event 2 was posted. Screens started by other screens are rebuilt from the application's
 * next started intent through started().
 */
package cn.elnedex.app.activity.source

import android.app.Activity
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.elnedex.app.R
import cn.elnedex.app.TestServer
import cn.elnedex.app.click
import cn.elnedex.app.event.EventBusData
import cn.elnedex.app.fragment.relayout
import cn.elnedex.app.model.ImportResultModel
import cn.elnedex.app.params
import cn.elnedex.app.runUntil
import cn.elnedex.app.storeUser
import com.blankj.utilcode.util.GsonUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowLooper
import java.io.ByteArrayInputStream
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SourceActivitiesTest {
    @get:Rule
    val server = TestServer()
    /**
     * This getter re-reads the application on each use, since Robolectric gives every test a new
     * one.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * These are the ids received during one test, in posting order.
     */
    private val events = mutableListOf<Int>()

    @Subscribe
    fun onEvent(event: EventBusData) {
        events += event.eventId
    }

    @Before
    fun setUp() {
        storeUser()
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        // Without unregistering, the default bus would keep this finished test instance and keep
        // delivering to it.
        EventBus.getDefault().unregister(this)
    }

    /** Chooses a row of the centred list popup that is showing. */
    private fun choose(row: Int) = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.rg_options).getChildAt(row).performClick()

    /**
     * A plain activity used only as the context for the screens' run() launchers. It is built on
     * first use and then reused.
     */
    private val host by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    /**
     * This takes the next started intent off the queue and builds that activity from it, so each
     * launch can be read only once.
     */
    private fun <A : Activity> started(cls: Class<A>): A =
        Robolectric.buildActivity(cls, shadowOf(app).nextStartedActivity).setup().get()

    @Test
    fun addByHandWarnsOnAnEmptyPhoneThenSendsTheFormAndReloadsTheList() {
        val activity = Robolectric.buildActivity(AddSourceActivity::class.java).setup().get()
        click(activity.findViewById(R.id.btn_save))
        // An empty phone number must warn and send nothing.
        assertEquals("请输入联系电话", ShadowToast.getTextOfLatestToast())
        assertEquals(0, server.server.requestCount)

        mapOf(R.id.edit_contact_tel to "13800000001", R.id.edit_contact_name to "张三",
            R.id.edit_contact_company to "ACME", R.id.edit_source_remark to "回访")
            .forEach { (id, text) -> activity.findViewById<EditText>(id).setText(text) }
        click(activity.findViewById(R.id.rl_source_category))
        // Row 1 of the category popup is chosen; the form then carries category "2".
        choose(1)
        server.enqueue("""{"code":1,"msg":"添加成功","data":null}""")
        click(activity.findViewById(R.id.btn_save))
        val request = server.takeRequest()
        assertEquals("/api/source/add", request.path)
        assertEquals(mapOf("contact_tel" to "13800000001", "contact_name" to "张三", "contact_company" to "ACME",
            "category" to "2", "remark" to "回访"), request.params())
        // After success, event 2 is posted once.
        runUntil { events == listOf(2) }
        // The screen is checked only after the main looper advances one second, which covers a
        // finish that comes after a delay.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(activity.isFinishing)
    }

    private fun importScreen(ocrAnswer: String): ImportSourceActivity {
        val photo = Uri.parse("content://media/external/images/media/7")
        // The content URI is given a byte stream, so the screen can read the photo from it.
        shadowOf(app.contentResolver).registerInputStream(photo, ByteArrayInputStream("photo-bytes".toByteArray()))
        // The OCR answer is queued before launch, because the screen sends the photo as soon as it
        // opens.
        server.enqueue(ocrAnswer)
        ImportSourceActivity.run(host, photo)
        val activity = started(ImportSourceActivity::class.java)
        val request = server.takeRequest()
        assertEquals("/api/source/ocr", request.path)
        // The request body must contain the photo's raw bytes.
        assertTrue(request.body.readUtf8().contains("photo-bytes"))
        return activity
    }

    @Test
    fun importSendsTheEditedRowsThenShowsTheResultAndLeavingReloadsTheList() {
        val activity = importScreen("""{"code":1,"msg":"ok","data":{"count":2,"list":["13800000001","13800000002"]}}""")
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // Rows appear after the answer arrives, so the test waits for both.
        runUntil { list.adapter!!.itemCount == 2 }
        // relayout() lays the list out so its children exist. Deleting row 0 leaves only the
        // second number.
        list.relayout().getChildAt(0).findViewById<View>(R.id.iv_del).performClick()
        val row = list.relayout().getChildAt(0)
        assertEquals(1, list.childCount)
        assertEquals("13800000002", row.findViewById<EditText>(R.id.edit_contact_tel).text.toString())
        row.findViewById<View>(R.id.rl_category).performClick()
        choose(1)
        // Choosing row 1 in the row's category popup shows that category's name in the row.
        assertEquals("重点客户", list.relayout().getChildAt(0).findViewById<TextView>(R.id.tv_category_name).text)

        // The import answer holds one group with status 1 and count 1.
        server.enqueue("""{"code":1,"msg":"ok","data":[{"status":1,"count":1,"list":[{"data":"13800000002","reason":""}]}]}""")
        click(activity.findViewById(R.id.btn_save))
        val request = server.takeRequest()
        assertEquals("/api/source/import", request.path)
        // The data parameter is a JSON list of rows. Gson reads numbers as Double, hence category
        // 2.0.
        val sent = GsonUtils.fromJson<List<Map<String, Any>>>(request.params()["data"], GsonUtils.getListType(Map::class.java))
        assertEquals(listOf("13800000002" to 2.0), sent.map { it["contact_tel"] to it["category"] })
        runUntil { activity.isFinishing }

        val result = started(ImportResultActivity::class.java)
        val item = result.findViewById<RecyclerView>(R.id.recycler_view).relayout().getChildAt(0)
        // A status 1 group shows as a success line with its count.
        assertEquals("1 条资源导入成功", item.findViewById<TextView>(R.id.tv_result).text)
        assertEquals("13800000002", item.findViewById<TextView>(R.id.tv_import_data).text)
        click(result.findViewById(R.id.ll_back))
        // Leaving the result screen after a success posts event 2, and it is the only event of the
        // test.
        assertEquals(listOf(2), events)
    }

    @Test
    fun anOcrAnswerWithNoNumberSaysSoAndImportsNothing() {
        val activity = importScreen("""{"code":1,"msg":"ok","data":{"count":0,"list":[]}}""")
        // An answer with count 0 and an empty list warns that no number was found in the photo.
        runUntil { ShadowToast.getTextOfLatestToast() == "图片中没有识别到电话号码" }
        click(activity.findViewById(R.id.btn_save))
        assertEquals("没有可导入的号码", ShadowToast.getTextOfLatestToast())
        // Save only warns; the OCR request remains the one request sent.
        assertEquals(1, server.server.requestCount)
    }

    @Test
    fun aFailedChipOpensItsReasonAndLeavingDoesNotReload() {
        // The result screen is launched directly with one status 0 group holding a number and its
        // reason.
        ImportResultActivity.run(host, listOf(ImportResultModel(0, 1, arrayListOf(ImportResultModel.ResultItem("13800000003", "号码重复")))))
        val result = started(ImportResultActivity::class.java)
        val item = result.findViewById<RecyclerView>(R.id.recycler_view).relayout().getChildAt(0)
        assertEquals("1 条资源导入失败", item.findViewById<TextView>(R.id.tv_result).text)
        (item.findViewById<TextView>(R.id.tv_import_data).parent as View).performClick()
        assertEquals("号码重复", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_content).text)
        click(result.findViewById(R.id.ll_back))
        // Leaving after failures only posts no event.
        assertEquals(emptyList<Int>(), events)
    }
}
