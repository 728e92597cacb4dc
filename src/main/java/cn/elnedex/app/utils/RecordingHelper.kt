/*
 * Builds file paths for call recordings and moves them through two stages: each file is uploaded
 * to Qiniu storage, then its key is posted to the app's server. uploadRecording checks the cached
 * token expiry and, if it has passed, refreshes the token through getQiNiuToken before calling
 * uploadAudios. uploadAudios starts one asynchronous upload per pending Realm row, and a row is
 * flagged only when its upload succeeds. postRecording runs on its own, posting the key of each
 * row returned by selectNotRecordingCallAudio. The token and its expiry in shared preferences are
 * the state that the two token paths share.
 */
package cn.elnedex.app.utils

import android.content.Context
import android.os.Environment

import cn.elnedex.app.App
import cn.elnedex.app.interfaces.IQiNiuTokenCallback
import cn.elnedex.app.realm.CallAudioRealm
import cn.elnedex.app.realm.RealmHelper

import com.blankj.utilcode.util.SPStaticUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.orhanobut.logger.Logger
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager

import cn.elnedex.app.callback.JsonCallback
import cn.elnedex.app.model.CommonResponse
import cn.elnedex.app.model.TokenModel

import io.realm.Realm

import java.io.File

object RecordingHelper {
    private val TAG: String = javaClass.simpleName
    @JvmStatic
    private fun getRecordingDir(context: Context): String {
        var filesDir: File? = null
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            Logger.t(TAG).w("External storage is mounted")
            filesDir = context.getExternalFilesDir(Environment.DIRECTORY_PODCASTS)
        }
        if (filesDir == null) {
            Logger.t(TAG).w("Couldn't get external storage path, using internal")
            filesDir = context.filesDir
        }
        return filesDir!!.absolutePath
    }

    @JvmStatic
    fun getSipRecordingFile(context: Context, number: String): String {
        val user = FuncHelper.getUser()
        val uid = user?.uid
        return getRecordingDir(context) + "/" + uid + "_" + number + "_" + DateUtils.currentTimestamp() + ".mkv"
    }

    fun uploadRecording(context: Context) {
        // A missing expiry reads as 0, so the first call always fetches a token; uploads then
        // begin only from the token callback, and a failed token request starts none.
        val expiredAt = SPStaticUtils.getLong(SPKeys.QINIU_TOKEN_EXPIRES.name, 0L)
        if (DateUtils.currentTimestamp() > expiredAt) {
            getQiNiuToken(context, object : IQiNiuTokenCallback {
                override fun onSuccess() {
                    uploadAudios()
                }
            })
        } else {
            uploadAudios()
        }
    }

    /**
     * Token and expiry are saved before callBack runs, so uploadAudio reads the new token; a null
     * callBack just refreshes the cache.
     */
    fun getQiNiuToken(context: Context, callBack: IQiNiuTokenCallback?) {
        OkGo.get<CommonResponse<TokenModel>>("https://www.callapp.example/api/qiniu/token").execute(object : JsonCallback<CommonResponse<TokenModel>>(context) {
                override fun onSuccess(response: Response<CommonResponse<TokenModel>?>) {
                    super.onSuccess(response)
                    // Assumes a successful response always carries a body with data; a null body
                    // throws here.
                    val data = response.body()!!.data
                    SPStaticUtils.put(SPKeys.QINIU_TOKEN.name, data.token)
                    SPStaticUtils.put(SPKeys.QINIU_TOKEN_EXPIRES.name, data.expires.toLong())
                    callBack?.onSuccess()
                }
            })
    }

    fun uploadAudios() {
        // Rows whose file is missing are deleted rather than kept; the loop only starts uploads
        // and returns before any of them finish.
        val audios = RealmHelper.selectNotUploadedCallAudio()
        for (audio in audios) {
            val audioFile = File(audio.file)

            if (!audioFile.exists()) {
                RealmHelper.delCallAudio(audio)
                continue
            }

            uploadAudio(audio)
        }
    }

    /**
     * uploadAudio
     * @param callAudioRealm CallAudioRealm
     */
    private fun uploadAudio(callAudioRealm: CallAudioRealm) {
        // A new UploadManager is made per file and the row's key names the stored object; on
        // failure the row stays unflagged, so the next uploadAudios pass tries it again.
        val audioFile = File(callAudioRealm.file)
        val token = SPStaticUtils.getString(SPKeys.QINIU_TOKEN.name)
        //上传七牛
        val uploadManager = UploadManager()
        uploadManager.put(audioFile, callAudioRealm.key, token, UpCompletionHandler { key, info, response ->
            if (info.isOK) {
                Logger.t(TAG).d("uploadAudio:Success")
                //上传成功
                RealmHelper.updateCallAudioUploaded(callAudioRealm)
            } else {
                Logger.t(TAG).e("uploadAudio:Fail")
            }
            Logger.t(TAG).i("$key,\r\n $info,\r\n $response")
        }, null)
    }

    /**
     * Each row gets its own concurrent POST, and a failed request leaves that row unchanged for
     * the next call.
     */
    fun postRecording() {
        val audios = RealmHelper.selectNotRecordingCallAudio()
        for (audio in audios) {
            OkGo.post<CommonResponse<Void?>>("https://www.callapp.example/api/audio/upload")
                .params("key", audio.key)
                .execute(object : JsonCallback<CommonResponse<Void?>>(App.instance.applicationContext) {
                        override fun onSuccess(response: Response<CommonResponse<Void?>?>) {
                            super.onSuccess(response)
                            // Fetches the row again by callId and type in its own Realm instance
                            // and sets recording inside a write transaction, as Realm only accepts
                            // changes within one; a row gone by now is skipped. The instance is
                            // closed after commit.
                            val realm = Realm.getDefaultInstance()
                            val callAudioRealm = realm.where(CallAudioRealm::class.java)
                                .equalTo("callId", audio.callId)
                                .equalTo("type", audio.type)
                                .findFirst()
                            realm.beginTransaction()
                            callAudioRealm?.recording = 1
                            realm.commitTransaction()
                            realm.close()
                        }
                    })
        }
    }
}
