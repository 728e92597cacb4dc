/*
 * Covers RealmHelper's call log: logs of one number merge into a group that keeps the newest
 * call's values, and the latest call id is the largest callid stored. A second test deletes a
 * recording row while its upload is answered and checks that the answer is skipped.
 */
package cn.elnedex.app.realm

import android.os.Looper

import cn.elnedex.app.App
import cn.elnedex.app.TestServer
import cn.elnedex.app.YES
import cn.elnedex.app.utils.RecordingHelper

import io.realm.Realm

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RealmHelperTest {
    @get:Rule
    val server = TestServer()

    @Test
    fun secondCallCountsTwoAndLatestSimIdIsNumeric() {
        App.instance.uid = 42
        RealmHelper.insertCallLog(CallLogRealm(id = "2a", number = "10086", calltype = 2, date = 100, duration = 10))
        // With only a log whose callid is unset, the latest call id is "0".
        assertEquals("0", RealmHelper.getLatestCallId())

        RealmHelper.insertCallLog(CallLogRealm(id = "19", callid = 9, number = "10086", calltype = 1, date = 200, duration = 20))
        RealmHelper.insertCallLog(CallLogRealm(id = "112", callid = 12, number = "10010", calltype = 1, date = 150))
        val group = Realm.getDefaultInstance().where(CallGroupRealm::class.java).equalTo("number", "10086").findFirst()!!
        // Both 10086 calls count. The group takes date 200, duration 20 and calltype 1 from the
        // newer call.
        assertEquals("2 200 20 1", "${group.count} ${group.date} ${group.duration} ${group.calltype}")
        // 12 wins over 9 even though its call is dated earlier (150 against 200).
        assertEquals("12", RealmHelper.getLatestCallId())
    }

    @Test
    fun recordingAnswerForARowDeletedMeanwhileIsSkipped() {
        App.instance.uid = 42
        val audio = Realm.getDefaultInstance().copyToRealm(CallAudioRealm(42, "9", 1, "/gone.mkv", "k9", uploaded = 1))
        server.enqueue(YES)
        RecordingHelper.postRecording()
        // Deleted while the upload request is in flight.
        RealmHelper.delCallAudio(audio)
        server.takeRequest()
        // Runs the answer once it is posted to the main thread.
        val main = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 5000
        // Waits up to five seconds for the answer to reach the main looper, then runs it.
        while (main.isIdle && System.currentTimeMillis() < end) Thread.sleep(10)
        main.idle()
        assertEquals(0, RealmHelper.selectNotRecordingCallAudio().size)
    }
}
