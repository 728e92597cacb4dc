package cn.elnedex.app.realm

import android.content.Context

import cn.elnedex.app.App
import cn.elnedex.app.model.CallLogStatusModel
import cn.elnedex.app.utils.RecordingHelper

import com.blankj.utilcode.util.GsonUtils
import com.orhanobut.logger.Logger

import io.realm.Realm
import io.realm.Sort

import kotlin.jvm.JvmStatic

/**
 * 工具集
 */
object RealmHelper {
    private val TAG = javaClass.simpleName

    /**
     * 插入/更新（有则更新，无则添加）通话记录
     */
    @JvmStatic
    fun insertCallLog(call: CallLogRealm) {
        // The current uid is stamped first so later queries filtered by uid find this record.
        call.uid = App.instance.uid
        Logger.t(TAG).e("insertCallLog:" + GsonUtils.toJson(call))
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        // Replaces any stored record with the same primary key instead of adding a second one.
        realm.copyToRealmOrUpdate(call)

        //唯一性表
        var callGroup: CallGroupRealm? = realm.where(CallGroupRealm::class.java)
            .equalTo("uid", App.instance.uid)
            .equalTo("number", call.number)
            .findFirst()
        if (callGroup != null) {
            callGroup.count = callGroup.count + 1
        } else {
            callGroup = realm.createObject(CallGroupRealm::class.java)
            callGroup!!.uid = App.instance.uid
            callGroup.number = call.number
            callGroup.name = "" //默认昵称为空
            callGroup.company = "" //默认单位为空
            callGroup.count = 1
            callGroup.location = if (call.location == null) "" else call.location//默认归属地
        }
        // Type, date and duration always follow the latest call passed in.
        callGroup.calltype = call.calltype
        callGroup.date = call.date
        callGroup.duration = call.duration
        realm.commitTransaction()
        realm.close()
    }

    /**
     * 获取最近一条通话记录的id
     */
    @JvmStatic
    fun getLatestCallId(): String {
        val realm = Realm.getDefaultInstance()
        val realmResults = realm.where(CallLogRealm::class.java).equalTo("uid", App.instance.uid)
            .equalTo("calltype", 1).findAll()

        var latestCall: CallLogRealm? = null
        if (realmResults != null && realmResults.size > 0) {
            latestCall = realmResults.sort("callid", Sort.DESCENDING).first()
        }

        // Returns "0" when this uid has no record with calltype 1.
        val latestCallId = if (latestCall != null) latestCall.callid.toString() else "0"
        realm.close()
        return latestCallId
    }

    /**
     * 判断通话记录是否存在
     */
    @JvmStatic
    fun findCallLogById(id: Int): Boolean {
        val realm = Realm.getDefaultInstance()
        val callLog = realm.where(CallLogRealm::class.java).equalTo("uid", App.instance.uid)
            .equalTo("id", "1" + id)
            .findFirst()
        if (callLog != null) {
            realm.close()
            return true
        }
        realm.close()
        return false
    }

    /**
     * 获取未上传的通话记录
     */
    @JvmStatic
    fun selectNotUploadedCallLog(): List<CallLogRealm> {
        val realm = Realm.getDefaultInstance()
        // Detached copies stay readable after the realm is closed.
        val result = realm.copyFromRealm(realm.where(CallLogRealm::class.java).equalTo("uid", App.instance.uid)
            .equalTo("uploaded", 0).findAll())
        realm.close()
        return result
    }

    /**更新通话记录状态
     *
     * @param list 上传接口返回的状态；status 为 1 时，把返回的名称，单位，归属地等更新到本地通话记录里。*/
    @JvmStatic
    fun updateCallLogUploaded(list: List<CallLogStatusModel>) {
        val realm = Realm.getDefaultInstance()
        for (calllogStatus in list) {
            // Entries whose status is not 1 keep uploaded at 0, so selectNotUploadedCallLog
            // returns them again.
            if (calllogStatus.status != 1) {
                continue
            }
            val callchat = calllogStatus.callchat
            // Each entry commits separately, so earlier entries stay applied if a later one
            // throws.
            realm.beginTransaction()
            val calllog = realm.where(CallLogRealm::class.java).equalTo("uid", App.instance.uid)
                .equalTo("id", calllogStatus.id)
                .findFirst()
            calllog!!.uploaded = 1
            calllog.location = callchat.location

            val callGroupRealm = realm.where(CallGroupRealm::class.java).equalTo("uid", App.instance.uid)
                .equalTo("number", calllog.number)
                .findFirst()
            if (callGroupRealm != null) {
                callGroupRealm.name = callchat.name
                callGroupRealm.company = callchat.company
                callGroupRealm.location = callchat.location
            }
            realm.commitTransaction()
        }
        realm.close()
    }

    /**
     * 插入通话录音
     */
    @JvmStatic
    fun insertCallAudio(context: Context, callAudio: CallAudioRealm) {
        callAudio.uid = App.instance.uid
        val realm = Realm.getDefaultInstance()
        // The recording upload starts only after the insert has committed.
        realm.executeTransactionAsync(Realm.Transaction { bgRealm -> bgRealm.copyToRealm(callAudio) },
            Realm.Transaction.OnSuccess {
                // 异步插入成功后，再上传录音
                RecordingHelper.uploadRecording(context)
            })
        realm.close()
    }

    /**
     * 获取未上传的通话录音
     */
    @JvmStatic
    fun selectNotUploadedCallAudio(): List<CallAudioRealm> {
        val realm = Realm.getDefaultInstance()
        val result = realm.copyFromRealm(realm.where(CallAudioRealm::class.java).equalTo("uid", App.instance.uid)
            .equalTo("uploaded", 0).findAll())
        realm.close()
        return result
    }

    /**
     * 删除录音，上传成功删除
     */
    fun delCallAudio(callAudio: CallAudioRealm) {
        val realm = Realm.getDefaultInstance()
        // Matched on uid, callId and type. The !! throws when no such record exists.
        val record = realm.where(CallAudioRealm::class.java).equalTo("uid", App.instance.uid)
            .equalTo("callId", callAudio.callId).equalTo("type", callAudio.type).findFirst()
        realm.beginTransaction()
        record!!.deleteFromRealm()
        realm.commitTransaction()
        realm.close()
    }

    /**
     * 更新上传录音状态：callAudio.callId；callAudio.type
     */
    fun updateCallAudioUploaded(callAudio: CallAudioRealm) {
        val realm = Realm.getDefaultInstance()
        val record = realm.where(CallAudioRealm::class.java).equalTo("uid", App.instance.uid)
            .equalTo("callId", callAudio.callId).equalTo("type", callAudio.type).findFirst()
        realm.beginTransaction()
        record?.uploaded = 1
        realm.commitTransaction()
        realm.close()
        // Posting starts only after the uploaded flag has been committed.
        RecordingHelper.postRecording()//开始逐个或者批量发送录音
    }

    /**
     * 获取录音不完整的记录；或者录音丢失的记录
     */
    fun selectNotRecordingCallAudio(): List<CallAudioRealm> {
        val realm = Realm.getDefaultInstance()
        // Selects records already marked as uploaded whose recording flag is still 0.
        val result = realm.copyFromRealm(realm.where(CallAudioRealm::class.java).equalTo("uid", App.instance.uid)
            .equalTo("uploaded", 1)
            .equalTo("recording", 0)
            .findAll())
        realm.close()
        return result
    }
}
