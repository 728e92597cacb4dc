/*
 * Runs SourceFragment against queued lead-list answers. The first test checks each row's texts and
 * colours for its category and call status, paging with the p parameter until an empty page shows
 * the end footer, and dialing a tapped lead. The second checks that an empty first page shows a
 * guide whose button opens an add menu. That menu either starts AddSourceActivity or, through the
 * image picker, ImportSourceActivity with the picked photo. Answers are consumed in the order
 * queued, so the number and order of enqueue calls must match the requests the fragment makes.
 */
package cn.elnedex.app.fragment

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.elnedex.app.R
import cn.elnedex.app.TestServer
import cn.elnedex.app.activity.source.AddSourceActivity
import cn.elnedex.app.activity.source.ImportSourceActivity
import cn.elnedex.app.click
import cn.elnedex.app.params
import cn.elnedex.app.runUntil
import cn.elnedex.app.storeUser
import com.blankj.utilcode.util.Utils
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class SourceFragmentTest {
    @get:Rule
    val server = TestServer()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        storeUser()
        Utils.init(app) // utilcode keeps the activities of an earlier test's app otherwise
    }

    /**
     * Builds one lead's JSON with tel "1380000000" plus id (id 1 gives "13800000001") and addtime
     * 90. Only ids 1 to 9 are used, which keeps the numbers at 11 digits.
     */
    private fun lead(id: Int, name: String, company: String, category: Int, callStatus: Int) =
        """{"id":$id,"contact_tel":"1380000000$id","contact_name":"$name","contact_company":"$company",""" +
            """"call_status":$callStatus,"category":$category,"addtime":90,"remark":""}"""

    private fun android.view.View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun listShowsLeadsPagesToAnEmptyPageAndDialsATappedLead() {
        // Nine leads: lead 1 is named, with category 2 and call status 2. Leads 2 to 9 have an
        // empty name and company, category 1 and call status 1.
        val leads = listOf(lead(1, "张三", "ACME", 2, 2)) + (2..9).map { lead(it, "", "", 1, 1) }
        server.enqueue("""{"code":1,"msg":"ok","data":[${leads.joinToString(",")}]}""")
        // This empty answer is for the second page.
        server.enqueue("""{"code":1,"msg":"ok","data":[]}""")
        val list = hostFragment(SourceFragment.newInstance())
        // The first page is asked for with no query parameters at all.
        assertEquals(emptyMap<String, String>(), server.takeRequest().params())
        // At least nine, because the load-more row may already add a tenth item.
        runUntil { list.adapter!!.itemCount >= 9 }
        list.relayout()

        // Formats 90 000 ms, i.e. addtime 90 read as seconds, in the local time zone; under UTC it
        // gives "01-01 00:01".
        val date = SimpleDateFormat("MM-dd HH:mm").format(Date(90_000L))
        // Collects a row's shown values: tel, name, company, time, category label and its
        // background colour, then call status text and its text colour.
        fun row(i: Int) = list.getChildAt(i).run {
            val category = findViewById<TextView>(R.id.btn_source_category)
            listOf(text(R.id.tv_source_tel), text(R.id.tv_source_name), text(R.id.tv_source_company),
                text(R.id.tv_source_addtime), category.text, (category.background as GradientDrawable).color!!.defaultColor,
                text(R.id.tv_call_status), findViewById<TextView>(R.id.tv_call_status).currentTextColor)
        }
        fun color(id: Int) = ContextCompat.getColor(app, id)
        assertEquals(listOf("13800000001", "姓名：张三", "公司：ACME", "添加时间：$date", "重点客户", color(R.color.colorOrange),
            "已拨打", color(R.color.colorGray9)), row(0))
        // An empty name or company shows as "未知", and category 1 and call status 1 get their own
        // label and colour.
        assertEquals(listOf("13800000002", "姓名：未知", "公司：未知", "添加时间：$date", "意向客户", color(R.color.colorBlue),
            "未拨打", color(R.color.colorOrange)), row(1))

        // Position 9 is the load-more row after the nine leads. Binding it asks for the next page.
        list.scrollToPosition(9)
        list.relayout()
        // The second page carries p=2.
        assertEquals(mapOf("p" to "2"), server.takeRequest().params())
        // The empty second page ends loading, so the row at 9 shows the end text.
        runUntil { list.findViewHolderForAdapterPosition(9)?.itemView?.let { (it as TextView).text == "没有更多数据了" } == true }
        // Scrolls back so that child 0 is the first lead again.
        list.scrollToPosition(0)
        list.relayout()

        dialsFrom(list.getChildAt(0), server, "13800000001")
        // Three requests in all: page 1, page 2 and the call check.
        assertEquals(3, server.server.requestCount)
    }

    @Test
    fun emptyAnswerShowsTheGuideWhoseButtonOpensTheAddMenu() {
        server.enqueue("""{"code":1,"msg":"ok","data":[]}""")
        val fragment = SourceFragment.newInstance()
        val list = hostFragment(fragment)
        // The only item is the empty view, which holds the guide.
        runUntil { list.adapter!!.itemCount == 1 }
        list.relayout()

        click(list.getChildAt(0).findViewById(R.id.btn_add_source))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_add_source))
        // Runs the work posted by the menu choice before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(AddSourceActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // The other choice picks a photo, then imports from it.
        click(fragment.requireView().findViewById(R.id.tv_action))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_import_source))
        val activity = shadowOf(fragment.requireActivity())
        // The picker is started for a result from the fragment's activity.
        val picker = activity.nextStartedActivityForResult
        assertEquals(ImageGridActivity::class.java.name, picker.intent.component!!.className)
        val photo = Uri.parse("content://media/external/images/media/7")
        // Answers the picker's request with one picked photo in the list extra.
        activity.receiveResult(picker.intent, 1004, Intent().putExtra("extra_result_items", arrayListOf(ImageItem(photo))))
        // The start may be recorded on the activity's shadow or on the application's, so both are
        // read.
        val started = activity.nextStartedActivity ?: shadowOf(app).nextStartedActivity
        assertEquals(ImportSourceActivity::class.java.name, started.component!!.className)
        assertEquals(photo, started.getParcelableExtra<Uri>("uri"))
    }
}
