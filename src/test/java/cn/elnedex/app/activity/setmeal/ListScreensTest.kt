/*
 * Tests the order, bill and recording lists, which page the same way against a TestServer. pages
 * queues three answers, opens a screen and scrolls to the end twice, checking each request's p
 * parameter and the row count. The other tests then check row texts, colours and clicks, or an
 * empty first page.
 */
package cn.elnedex.app.activity.setmeal

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cn.elnedex.app.R
import cn.elnedex.app.TestServer
import cn.elnedex.app.freshUser
import cn.elnedex.app.runUntil

import com.chad.library.adapter.base.BaseQuickAdapter

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Orders, bills and recordings: one list screen each, paged the same way. */
@RunWith(RobolectricTestRunner::class)
class ListScreensTest {
    @get:Rule
    val server = TestServer()
    /**
     * One call row, reused for bills and recordings; its recording link is empty.
     */
    private val call = """{"tel":"10086","starttime":"1700000000","duration":"65","recording":""}"""

    @Before
    fun setUp() {
        freshUser()
    }

    /**
     * Wraps the rows in a success envelope and queues it; the server sends answers in queue order.
     */
    private fun page(rows: List<String>) = server.enqueue("""{"code":1,"msg":"ok","data":[${rows.joinToString(",")}]}""")

    private val Activity.list get() = findViewById<RecyclerView>(R.id.recycler_view)
    private val Activity.adapter get() = list.adapter as BaseQuickAdapter<*, *>

    /** First page of 12 rows; scrolling to the end asks page 2 (3 rows), then page 3, empty: the end. */
    private fun <A : Activity> pages(screen: Class<A>, path: String, row: (Int) -> String): A {
        // Queued in the order the screen asks: the first load, then p=2, then p=3.
        page(List(12, row))
        page(List(3, row))
        page(emptyList())
        val activity = Robolectric.buildActivity(screen).setup().get()
        val first = server.takeRequest()
        assertEquals(path, first.requestUrl!!.encodedPath)
        // The first load sends no page number.
        assertNull(first.requestUrl!!.queryParameter("p"))
        for ((p, size) in listOf("2" to 15, "3" to 15)) {
            // itemCount exceeds the row count by one while the load-more footer is in the list,
            // which marks the last load as handled before the scroll.
            runUntil { activity.adapter.itemCount == activity.adapter.data.size + 1 }
            activity.list.scrollToPosition(activity.adapter.itemCount - 1)
            // The first load was request 1, so page p is request p. 12 + 3 rows make 15, and the
            // empty page 3 keeps the count at 15.
            runUntil { server.server.requestCount == p.toInt() }
            assertEquals(p, server.takeRequest().requestUrl!!.queryParameter("p"))
            runUntil { activity.adapter.data.size == size }
        }
        // Position 15 is the footer after the 15 rows; it shows the end text once the empty page
        // has arrived.
        runUntil { (activity.list.findViewHolderForAdapterPosition(15)?.itemView as TextView?)?.text == "没有更多数据了" }
        return activity
    }

    @Test
    fun ordersWithStatusTextsAndColours() {
        // status it % 3 + 1 gives rows 0, 1 and 2 the statuses 1, 2 and 3, which expected matches
        // in order.
        val activity = pages(OrderActivity::class.java, "/api/order/list") {
            """{"payment":"微信","addtime":"1700000000","amount":"30","status":${it % 3 + 1}}"""
        }
        activity.list.scrollToPosition(0)
        val expected = listOf("已支付" to R.color.colorPrimary, "支付失败" to R.color.colorRed, "待支付" to R.color.colorBlue2)
        for ((i, status) in expected.withIndex()) {
            runUntil { activity.list.findViewHolderForAdapterPosition(i) != null }
            val view = activity.list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(R.id.tv_status)
            assertEquals(status.first, view.text.toString())
            assertEquals(ContextCompat.getColor(activity, status.second), view.currentTextColor)
        }
    }

    @Test
    fun bills() {
        pages(ReduceActivity::class.java, "/api/user/bill") { call }
    }

    @Test
    fun recordingsPlayTheirLink() {
        val activity = pages(RecordingActivity::class.java, "/api/audio/list") {
            // Only row 1 has a link: clicking row 0 starts nothing, and clicking row 1 opens the
            // link as audio.
            if (it == 1) call.replace("\"recording\":\"\"", "\"recording\":\"https://rec.example/1.mp3\"") else call
        }
        activity.list.scrollToPosition(0)
        runUntil { activity.list.findViewHolderForAdapterPosition(1) != null }
        activity.list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        activity.list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://rec.example/1.mp3", intent.dataString)
        assertEquals("audio/*", intent.type)
    }

    @Test
    fun emptyFirstPageShowsNoData() {
        // One server serves all three screens in turn; each pass queues its own answer and takes
        // its own request.
        for (screen in listOf(OrderActivity::class.java, ReduceActivity::class.java, RecordingActivity::class.java)) {
            page(emptyList())
            val activity = Robolectric.buildActivity(screen).setup().get()
            server.takeRequest()
            // With an empty first page, the list holds only the adapter's empty view.
            runUntil { activity.list.childCount == 1 && activity.list.getChildAt(0) === activity.adapter.emptyView }
            assertEquals("暂无数据", ((activity.adapter.emptyView as ViewGroup).getChildAt(0) as TextView).text.toString())
        }
    }
}
