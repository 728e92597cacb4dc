package cn.elnedex.app.utils

import android.content.Context

import cn.elnedex.app.callback.JsonCallback
import cn.elnedex.app.event.EventBusData
import cn.elnedex.app.interfaces.ICallCheckCallback
import cn.elnedex.app.model.CallLogStatusModel
import cn.elnedex.app.model.CommonResponse
import cn.elnedex.app.model.SipInfoModel
import cn.elnedex.app.realm.RealmHelper

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.orhanobut.logger.Logger

import org.greenrobot.eventbus.EventBus

object CallHelper {
    private val TAG = javaClass.simpleName

    fun getSipInfo(): SipInfoModel? {
        val json = SPStaticUtils.getString(SPKeys.SIP_INFO.name)
        return if (json.isEmpty()) null else GsonUtils.fromJson(json, SipInfoModel::class.java)
    }

    fun updateSipInfo(info: SipInfoModel) {
        SPStaticUtils.put(SPKeys.SIP_INFO.name, GsonUtils.toJson(info))
    }

    /**
     * 1 = SIM, 2 = SIP (the default).
     */
    fun callType(): Int = SPStaticUtils.getInt(SPKeys.CALL_TYPE.name, 2)

    fun cacheCallNumber(number: String) {
        SPStaticUtils.put(SPKeys.CALL_NUMBER.name, number)
    }

    /**
     * Runs block only when the server agrees that this account may call now; otherwise JsonCallback
     * shows the server's message.
     */
    fun check(context: Context, block: () -> Unit) {
        val callback = object : ICallCheckCallback {
            override fun onSuccess() = block()
            override fun onError(exception: Throwable) {
                Logger.t(TAG).e("check: $exception")
            }
        }
        OkGo.post<CommonResponse<Void>>("https://www.callservice.example/api/call/check")
            .execute(object : JsonCallback<CommonResponse<Void>>(context) {
                override fun onSuccess(response: Response<CommonResponse<Void>>) {
                    super.onSuccess(response)
                    callback.onSuccess()
                }

                override fun onError(response: Response<CommonResponse<Void>>) {
                    super.onError(response)
                    callback.onError(response.exception)
                }
            })
    }

    /**
     * Sends the call logs not yet uploaded; the server's answer per log goes back into the history.
     */
    fun uploadCallLog(context: Context) {
        val logs = RealmHelper.selectNotUploadedCallLog()
        if (logs.isEmpty()) return
        OkGo.post<CommonResponse<List<CallLogStatusModel>>>("https://www.callservice.example/api/calllog/upload")
            .params("calllog", GsonUtils.toJson(logs))
            .execute(object : JsonCallback<CommonResponse<List<CallLogStatusModel>>>(context) {
                override fun onSuccess(response: Response<CommonResponse<List<CallLogStatusModel>>>) {
                    super.onSuccess(response)
                    RealmHelper.updateCallLogUploaded(response.body().data)
                    EventBus.getDefault().post(EventBusData(1))
                }
            })
    }
}
