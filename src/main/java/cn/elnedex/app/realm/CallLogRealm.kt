package cn.elnedex.app.realm

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * One call: id is "1" + the system call-log id for SIM calls (calltype 1), "2" + callid for SIP calls (calltype 2);
 * date is in seconds.
 */
open class CallLogRealm(
    @PrimaryKey var id: String = "",
    var uid: Int = 0,
    var callid: Long = 0,
    var number: String = "",
    var calltype: Int = 0,
    var date: Long = 0,
    var duration: Long = 0,
    var location: String? = null,
    var uploaded: Int = 0
) : RealmObject()
