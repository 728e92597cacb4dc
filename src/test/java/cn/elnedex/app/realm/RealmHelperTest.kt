package cn.elnedex.app.realm

import cn.elnedex.app.App

import io.realm.Realm

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RealmHelperTest {

    @Test
    fun secondCallCountsTwoAndLatestSimIdIsNumeric() {
        App.instance.uid = 42
        RealmHelper.insertCallLog(CallLogRealm(id = "2a", number = "10086", calltype = 2, date = 100, duration = 10))
        assertEquals("0", RealmHelper.getLatestCallId())

        RealmHelper.insertCallLog(CallLogRealm(id = "19", callid = 9, number = "10086", calltype = 1, date = 200, duration = 20))
        RealmHelper.insertCallLog(CallLogRealm(id = "112", callid = 12, number = "10010", calltype = 1, date = 150))
        val group = Realm.getDefaultInstance().where(CallGroupRealm::class.java).equalTo("number", "10086").findFirst()!!
        assertEquals("2 200 20 1", "${group.count} ${group.date} ${group.duration} ${group.calltype}")
        assertEquals("12", RealmHelper.getLatestCallId())
    }
}
