package cn.elnedex.app.realm

import io.realm.RealmObject

/**
 * A call's recording: file is the local path, key its name at the storage service.
 */
open class CallAudioRealm(
    var uid: Int = 0,
    var callId: String = "",
    var type: Int = 0,
    var file: String = "",
    var key: String = "",
    var uploaded: Int = 0,
    var recording: Int = 0
) : RealmObject()
