package cn.elnedex.app.realm

import io.realm.RealmObject

/**
 * One history row per number: its call count and its latest call's type, date and duration.
 */
open class CallGroupRealm(
    var uid: Int = 0,
    var number: String = "",
    var name: String = "",
    var company: String = "",
    var count: Int = 0,
    var location: String? = null,
    var calltype: Int = 0,
    var date: Long = 0,
    var duration: Long = 0
) : RealmObject()
