/*
 * Lets the user pick a plan from a list, choose WeChat Pay or Alipay, pay for it, and see their
 * remaining minutes and expiry. doBusiness loads the user's status and the plan list. Tapping a
 * row moves the checked position and updates the shown amount. The pay button sends the checked
 * plan id and mPayType to one order endpoint, and the server's reply drives either the WeChat SDK
 * or an Alipay PayTask. Alipay results reach the UI through mHandler, while popPayResult turns
 * EventBus events with id 4 into success or failure dialogs. initData must run before initView,
 * because initView attaches the lateinit mAdapter.
 */
package cn.elnedex.app.activity.setmeal

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import cn.elnedex.app.R
import cn.elnedex.app.adapter.SetmealAdapter
import cn.elnedex.app.alipay.PayResult
import cn.elnedex.app.base.BaseActivity
import cn.elnedex.app.callback.DialogCallback
import cn.elnedex.app.callback.JsonCallback
import cn.elnedex.app.event.EventBusData
import cn.elnedex.app.model.CommonResponse
import cn.elnedex.app.model.SetmealModel
import cn.elnedex.app.model.UserModel
import cn.elnedex.app.model.WxPayModel
import cn.elnedex.app.utils.DateUtils
import cn.elnedex.app.utils.FuncHelper

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.Response
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlinx.android.synthetic.main.activity_recharge.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Registered with EventBus for its whole lifetime, from initData until onDestroy.
 */
class RechargeActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_recharge

    /**
     * Holds "wxpay" or "alipay"; it is sent as pay_type, and any value other than "wxpay" takes
     * the Alipay branch when paying.
     */
    private lateinit var mPayType: String
    private lateinit var mAdapter: SetmealAdapter

    override fun initData(savedInstanceState: Bundle?) {
        // Matches the wxpay branch until selectPayment changes it.
        mPayType = "wxpay"
        // Starts with no rows; getSetmeals fills it.
        mAdapter = SetmealAdapter(null)
        // The row position is the only selection state; getCheckedSetmealId and
        // getCheckedSetmealName read it later when paying and in the success dialog.
        mAdapter.setOnItemClickListener { _, _, pos ->
            mAdapter.mCheckedPos = pos
            // Redraws every row so the previously checked row loses its mark, not just the tapped
            // one.
            mAdapter.notifyDataSetChanged()
            // For example, tapping row 2 sets mCheckedPos to 2 and shows "￥" followed by
            // data[2].price.
            tv_amount.text = "￥${mAdapter.data[pos].price}"
        }
        // Needed for popPayResult to receive events; it is balanced by unregister in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        tv_title.text = getString(R.string.title_setmeal)
        ll_back.visibility = View.VISIBLE
        recycler_view.itemAnimator = DefaultItemAnimator()
        recycler_view.layoutManager = LinearLayoutManager(mActivity)
        recycler_view.adapter = mAdapter

        applyDebouncingClickListener(ll_back, stv_wxpay, stv_alipay, btn_pay)
    }

    override fun doBusiness() {
        tv_mobile.text = FuncHelper.getUserInfo("mobile").toString()
        // The two requests are independent and may finish in either order.
        getMinutes()
        getSetmeals()
    }

    override fun onDebouncingClick(view: View?) {
        when (view?.id) {
            R.id.stv_wxpay -> {
                selectPayment("wxpay")
            }

            R.id.stv_alipay -> {
                selectPayment("alipay")
            }

            R.id.btn_pay -> {
                if (mPayType == "wxpay") {
                    wxPay()
                } else {
                    aliPay()
                }
            }
        }
    }

    /**
     * Only passes the server-signed fields on to the WeChat app; this method never sees the
     * payment outcome.
     */
    private fun wxPay() {
        val url = "https://www.payphone.example/api/order/pay"
        val dataCallback = object :
            JsonCallback<CommonResponse<WxPayModel>>(mActivity) {
            override fun onSuccess(response: Response<CommonResponse<WxPayModel>>) {
                super.onSuccess(response)
                val data = response.body().data
                // With no data, nothing is sent and no dialog appears.
                if (data != null) {
                    val msgApi = WXAPIFactory.createWXAPI(mActivity, null)
                    // The app must be registered with the WeChat API object before sendReq is
                    // called on it.
                    msgApi.registerApp("YOUR_WECHAT_APP_ID")
                    val  request = PayReq()
                    request.appId = data.appId
                    request.partnerId = data.partnerId
                    request.prepayId = data.prepayId
                    request.packageValue = data.packageValue
                    request.nonceStr = data.nonceStr
                    request.timeStamp = data.timestamp
                    request.sign = data.sign
                    msgApi.sendReq(request)
                }
            }
        }

        OkGo.post<CommonResponse<WxPayModel>>(url)
            .params("setmeal_id", mAdapter.getCheckedSetmealId())
            .params("pay_type", mPayType)
            .execute(dataCallback)
    }

    /**
     * The server replies with an order string that is handed unchanged to PayTask.payV2.
     */
    private fun aliPay() {
        val url = "https://www.payphone.example/api/order/pay"
        val dataCallback = object :
            JsonCallback<CommonResponse<String>>(mActivity) {
            override fun onSuccess(response: Response<CommonResponse<String>>) {
                super.onSuccess(response)
                val data = response.body().data
                if (data != null) {
                    // payV2 blocks until the user leaves the Alipay flow, so it runs on a new
                    // thread rather than the main thread.
                    val payRunnable = Runnable {
                        val alipay = PayTask(mActivity)
                        val result: Map<String, String> = alipay.payV2(data, true)
                        Log.i("msp", result.toString())
                        val msg = Message()
                        msg.what = SDK_PAY_FLAG
                        msg.obj = result
                        // The result map cannot touch views from this thread, so it is passed
                        // through mHandler instead.
                        mHandler.sendMessage(msg)
                    }
                    val payThread = Thread(payRunnable)
                    payThread.start()
                }
            }
        }

        OkGo.post<CommonResponse<String>>(url)
            .params("setmeal_id", mAdapter.getCheckedSetmealId())
            .params("pay_type", mPayType)
            .execute(dataCallback)
    }

    /**
     * Created with the no-argument constructor while the activity is being built, so it is bound
     * to the main thread's Looper and handleMessage can update the UI.
     */
    @SuppressLint("HandlerLeak")
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    // The cast matches the Map<String, String> that the pay thread put into
                    // msg.obj.
                    @Suppress("UNCHECKED_CAST") val payResult: PayResult = PayResult(msg.obj as Map<String, String>)
                    val resultInfo = payResult.result
                    val resultStatus = payResult.resultStatus
                    // Status "9000" marks a successful Alipay payment
                    if (TextUtils.equals(resultStatus, "9000")) {
                        popPaySuccess()
                    }
                }
            }
        }
    }

    /**
     * Fetches the user's remaining minutes and plan expiry for the header.
     */
    private fun getMinutes() {
        val url = "https://www.payphone.example/api/user/setmeal"
        val dataCallback = object : JsonCallback<CommonResponse<UserModel>>(mActivity) {
            override fun onSuccess(response: Response<CommonResponse<UserModel>>) {
                super.onSuccess(response)
                val data = response.body().data
                if (data != null) {
                    btn_minutes.text = "剩余分钟：" + data.minutes
                    // An expire of "0" means no plan; otherwise it is treated as seconds, so
                    // "1700000000" becomes 1700000000000 ms before formatting. A non-numeric value
                    // would throw NumberFormatException from toLong.
                    tv_expire.text = if (data.expire == "0") {
                        "您还没有购买套餐"
                    } else {
                        (
                                "到期时间：" + DateUtils.timestampToString(
                                    data.expire.toLong() * 1000,
                                    DateUtils.YYYY_MM_DD
                                )
                                )
                    }
                }
            }
        }

        OkGo.get<CommonResponse<UserModel>>(url)
            .execute(dataCallback)
    }

    /**
     * With FIRST_CACHE_THEN_REQUEST, a cached list arrives through onCacheSuccess first and the
     * network list then arrives through onSuccess, so the rows and amount can be set twice.
     */
    private fun getSetmeals() {
        val url = "https://www.payphone.example/api/setmeal/list"
        val dataCallback = object :
            DialogCallback<CommonResponse<List<SetmealModel>>>(this) {
            override fun onSuccess(response: Response<CommonResponse<List<SetmealModel>>>) {
                super.onSuccess(response)
                val data = response.body().data
                if (!data.isNullOrEmpty()) {
                    mAdapter.setNewData(data)
                    // Shows the first plan's price whenever a list arrives, whichever row is
                    // checked.
                    tv_amount.text = "￥${data[0].price}"
                } else {
                    // Covers both a null list and an empty list.
                    showEmpty()
                }
            }

            override fun onCacheSuccess(response: Response<CommonResponse<List<SetmealModel>>>) {
                onSuccess(response)
            }
        }

        OkGo.get<CommonResponse<List<SetmealModel>>>(url)
            .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
            .execute(dataCallback)
    }

    /**
     * Always leaves exactly one of the two icons checked.
     */
    private fun selectPayment(paymentType: String) {
        mPayType = paymentType
        if (paymentType == "wxpay") {
            stv_wxpay.setRightIcon(R.mipmap.ic_pay_checked)
            stv_alipay.setRightIcon(R.mipmap.ic_pay_uncheck)
        } else {
            stv_alipay.setRightIcon(R.mipmap.ic_pay_checked)
            stv_wxpay.setRightIcon(R.mipmap.ic_pay_uncheck)
        }
    }

    @SuppressLint("InflateParams")
    private fun showEmpty() {
        // Clears the rows so the empty view can show.
        mAdapter.setNewData(null)
        // The parent is passed only for layout params; attachToRoot is false because the adapter
        // takes ownership of the view.
        val view: View = layoutInflater.inflate(
            R.layout.include_no_data,
            recycler_view.parent as ViewGroup,
            false
        )
        mAdapter.emptyView = view
    }

    private fun popPaySuccess() {
        XPopup.Builder(mActivity)
            .asConfirm("支付成功", "恭喜你，成功购买[${mAdapter.getCheckedSetmealName()}]套餐", null, "完成", OnConfirmListener {
                // Other subscribers receive id 1; this activity's own popPayResult ignores it
                // because it acts only on id 4.
                EventBus.getDefault().post(EventBusData(1))
                finish()
            }, null, false)
            .bindLayout(R.layout.pop_confirm_pay_success)
            .show()
    }

    /**
     * The confirm listener is empty, so pressing the button only closes the dialog.
     */
    private fun popPayFail() {
        XPopup.Builder(mActivity)
            .asConfirm("支付失败", "遇到问题请联系客服", null, "知道了", OnConfirmListener {
            }, null, false)
            .bindLayout(R.layout.pop_confirm_pay_fail)
            .show()
    }

    /**
     * POSTING runs this on whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun popPayResult(refreshEvent: EventBusData) {
        if (refreshEvent.eventId == 4) {
            // A data value of 1 means success; any other value, including null, shows the failure
            // dialog.
            if (refreshEvent.data == 1) {
                popPaySuccess()
            } else {
                popPayFail()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops further events from reaching a finished activity.
        EventBus.getDefault().unregister(this)
    }

    companion object {
        // Message code for the Alipay result handed back to the main thread
        private const val SDK_PAY_FLAG = 1
    }
}
