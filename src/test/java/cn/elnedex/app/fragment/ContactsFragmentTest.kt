/*
 * Runs ContactsFragment on a bare Robolectric activity and checks what it shows for contacts
 * served by a fake ContactsContract provider: letter headers, side-bar jumps, dialing on tap, the
 * empty view, and a handler message that arrives after the fragment is gone. show registers the
 * provider before hosting the fragment, waits until the adapter has rows or an empty view, then
 * lays the list out so rows exist as children. The top-level helpers hostFragment, relayout and
 * dialsFrom are also called from SourceFragmentTest, so changes to them reach both files.
 */
package cn.elnedex.app.fragment

import android.Manifest.permission.READ_CONTACTS
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.os.Message
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.elnedex.app.R
import cn.elnedex.app.TestServer
import cn.elnedex.app.activity.sip.VoipActivity
import cn.elnedex.app.runUntil
import cn.elnedex.app.linphone.LinphoneService
import cn.elnedex.app.model.ContactModel
import cn.elnedex.app.storeUser
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import java.lang.ref.WeakReference

/** Adds the fragment to a bare activity and returns its list. */
fun hostFragment(fragment: Fragment): RecyclerView {
    // setup() takes the activity through create, start and resume, so the fragment is added to a
    // resumed host.
    val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    // commitNow runs the transaction at once, so requireView on the next line already has the
    // fragment's view.
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    return fragment.requireView().findViewById(R.id.recycler_view)!!
}

/** Lays the list out again (the paused looper draws no frames). */
fun RecyclerView.relayout(): RecyclerView {
    // Runs the tasks posted to the main looper, such as adapter notifications, so the layout below
    // sees the current data.
    shadowOf(Looper.getMainLooper()).idle()
    // Adding 1 shl 30, the EXACTLY mode bits of a MeasureSpec, measures the list at its current
    // size; for example, a width of 320 becomes an exact 320.
    measure(width or (1 shl 30), height or (1 shl 30))
    // Laying out at the same bounds makes the RecyclerView bind and attach rows for the adapter's
    // current items.
    layout(left, top, right, bottom)
    return this
}

/** Taps the row and checks the dialer's route: the server's call check, then the SIP call screen for [number]. */
fun dialsFrom(row: View, server: TestServer, number: String) {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(RECORD_AUDIO, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
    Robolectric.buildService(LinphoneService::class.java).create()
    // The test treats this code 1 answer to the call check as a pass, because it then expects the
    // SIP screen to open.
    server.enqueue("""{"code":1,"msg":"ok"}""")
    row.performClick()
    // The first request after the tap must be the call check.
    assertEquals("/api/call/check", server.takeRequest().path)
    // The start follows the server's answer, so it is not yet recorded right after the click.
    runUntil { shadowOf(app).peekNextStartedActivity() != null }
    // Reading nextStartedActivity consumes the entry that the wait above peeked at.
    val started = shadowOf(app).nextStartedActivity
    assertEquals(VoipActivity::class.java.name, started.component!!.className)
    assertEquals(number, started.getStringExtra("number"))
}

@RunWith(RobolectricTestRunner::class)
class ContactsFragmentTest {
    @get:Rule
    val server = TestServer()

    @Before
    fun setUp() {
        storeUser()
        // Granted before any fragment is hosted, because show queries contacts right after
        // hosting.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_CONTACTS)
    }

    /** Serves these (contact id, name, number) rows to the phone numbers query of ContactsContract. */
    private fun show(vararg rows: Triple<Int, String, String>): RecyclerView {
        // The provider ignores the uri, selection, arguments and sort order and always returns the
        // same rows. Any ordering or grouping the tests check therefore comes from the fragment
        // itself.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, object : ContentProvider() {
            override fun onCreate() = true
            // For each row, every requested column is looked up in the map, and columns other than
            // the three get null. A query with a null projection would throw at projection!!.
            override fun query(uri: Uri, projection: Array<String>?, s: String?, a: Array<String>?, o: String?) =
                MatrixCursor(projection).apply {
                    rows.forEach { (id, name, tel) ->
                        addRow(projection!!.map { mapOf(Phone.CONTACT_ID to id, Phone.DISPLAY_NAME to name, Phone.NUMBER to tel)[it] })
                    }
                }
            override fun getType(uri: Uri): String? = null
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null
            override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
            override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        })
        val list = hostFragment(ContactsFragment.newInstance())
        val adapter = list.adapter as BaseQuickAdapter<*, *>
        // The empty-view branch covers show() with no rows, where the adapter never receives data.
        runUntil { adapter.data.isNotEmpty() || adapter.emptyView != null }
        return list.relayout()
    }

    /**
     * Reads each attached row as "name phone", plus " [header]" when the layout manager gives the
     * row a top decoration, which is where a letter header is drawn, e.g. "Bob 13800000002
     * [header]".
     */
    private fun RecyclerView.rows() = (0 until childCount).map {
        val row = getChildAt(it)
        row.findViewById<TextView>(R.id.tv_name).text.toString() + " " + row.findViewById<TextView>(R.id.tv_phone).text +
            if (layoutManager!!.getTopDecorationHeight(row) > 0) " [header]" else ""
    }

    @Test
    fun showsContactsByLetterWithAHeaderPerLetter() {
        // Contact 2 comes twice with different numbers but is expected once, with its first
        // number. 张三 sorts under Z after B, and "123" comes last, each with its own header.
        val list = show(Triple(1, "张三", "13800000001"), Triple(2, "Bob", "13800000002"),
            Triple(2, "Bob", "13900000009"), Triple(3, "123", "13800000003"))
        assertEquals(listOf("Bob 13800000002 [header]", "张三 13800000001 [header]", "123 13800000003 [header]"), list.rows())
    }

    @Test
    fun sideBarLetterScrollsToItsFirstContact() {
        // Contacts 1 to 15 are "Bob1".."Bob15" under B and 16 to 30 are "张16".."张30" under Z.
        // Numbers are "1380000" plus the index, e.g. 16 gives "138000016".
        val list = show(*(1..30).map { Triple(it, if (it <= 15) "Bob$it" else "张$it", "1380000$it") }.toTypedArray())
        assertEquals(listOf("Bob1 13800001 [header]", "Bob2 13800002"), list.rows().take(2))
        val bar = list.rootView.findViewById<View>(R.id.wave_side_bar)
        // Splits the bar's height into 27 equal slots and touches the middle of slot letter. For a
        // height of 540, each slot is 20 high and slot 25 lies at y = 510.
        fun touch(action: Int, letter: Int) =
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.width / 2f, (letter + 0.5f) * bar.height / 27, 0))
        // relayout is needed after each scroll, because the paused looper draws no frames.
        val first = { (list.relayout().layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() }
        touch(MotionEvent.ACTION_DOWN, 25) // Z
        // Position 15 is 张16, the first Z contact, since Bob1 to Bob15 fill positions 0 to 14.
        assertEquals(15, first())
        assertEquals("张16 138000016 [header]", list.rows()[0])
        // No contact starts with A, so moving onto it leaves the list where it was.
        touch(MotionEvent.ACTION_MOVE, 0) // A: no contact
        assertEquals(15, first())
    }

    @Test
    fun tappingAContactDialsItsFirstNumber() {
        val list = show(Triple(2, "Bob", "13800000002"), Triple(2, "Bob", "13900000009"))
        dialsFrom(list.getChildAt(0), server, "13800000002")
    }

    @Test
    fun resolverAnswerAfterTheFragmentIsCollectedIsDropped() {
        // Clearing the WeakReference in mFragment reproduces a fragment that has already been
        // collected.
        val handler = ContactsFragment.MyHandler(ContactsFragment.newInstance())
        (handler.javaClass.getDeclaredField("mFragment").apply { isAccessible = true }.get(handler) as WeakReference<*>).clear()
        // There is no assert: the test passes when handleMessage returns without throwing after
        // its fragment is gone.
        handler.handleMessage(Message.obtain(handler, 100001, emptyList<ContactModel>()))
    }

    @Test
    fun noContactsShowsTheNoDataView() {
        val list = show()
        // The only child is the adapter's empty frame, and its first child is the view the
        // fragment gave to setEmptyView.
        assertEquals("暂无数据", ((list.getChildAt(0) as ViewGroup).getChildAt(0) as TextView).text)
    }
}
