/*
 * Builds the account page: the user's mobile, remaining minutes, an ad banner, links to other
 * screens and logout. doBusiness loads the account data and the ads once. Pull-to-refresh and some
 * EventBus events reload only the mobile and minutes, never the banner. The fragment registers
 * with EventBus in initData and unregisters in onDestroy, so refreshData only receives events
 * between those two calls. Logout clears the stored user, stops LinphoneService and opens login in
 * a fresh task.
 */
package cn.elnedex.app.fragment

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.elnedex.app.R
import cn.elnedex.app.activity.WebActivity
import cn.elnedex.app.activity.login.LoginActivity
import cn.elnedex.app.activity.setmeal.OrderActivity
import cn.elnedex.app.activity.setmeal.RechargeActivity
import cn.elnedex.app.activity.setmeal.RecordingActivity
import cn.elnedex.app.activity.setmeal.ReduceActivity
import cn.elnedex.app.activity.setting.AboutActivity
import cn.elnedex.app.activity.setting.FeedbackActivity
import cn.elnedex.app.activity.setting.SettingActivity
import cn.elnedex.app.base.BaseImmersionFragment
import cn.elnedex.app.callback.JsonCallback
import cn.elnedex.app.event.EventBusData
import cn.elnedex.app.linphone.LinphoneService
import cn.elnedex.app.model.AdsModel
import cn.elnedex.app.model.CommonResponse
import cn.elnedex.app.model.UserModel
import cn.elnedex.app.utils.BannerImageLoader
import cn.elnedex.app.utils.FuncHelper
import cn.elnedex.app.utils.SPKeys
import com.blankj.utilcode.util.SPStaticUtils
import cn.elnedex.app.view.ConfirmDialog

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ServiceUtils
import com.gyf.immersionbar.ImmersionBar
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response

import kotlinx.android.synthetic.main.fragment_mine.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 我的
 */
class MineFragment : BaseImmersionFragment(), SwipeRefreshLayout.OnRefreshListener {

    override fun getLayoutId(): Int = R.layout.fragment_mine

    override fun initImmersionBar() {
        super.initImmersionBar()
        // false gives light status bar icons on this page.
        ImmersionBar.with(this).statusBarDarkFont(false).init()
    }

    override fun initData(bundle: Bundle?) {
        mTitle = getString(R.string.tab_mine)
        EventBus.getDefault().register(this)
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        stv_about.setLeftString(getString(R.string.title_about) +
                getString(R.string.app_name))
        stv_about.setRightString("v" + AppUtils.getAppVersionName())
        swipe_refresh_layout.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN)
        swipe_refresh_layout.setOnRefreshListener(this)
        // Every view listed here is routed to onDebouncingClick. A view added here without a
        // branch there does nothing when tapped.
        applyDebouncingClickListener(stv_recharge, stv_order, stv_reduce, stv_recording,
                stv_feedback, stv_setting, stv_about, stv_consultant, btn_exit)
    }

    override fun doBusiness() {
        onRefresh()
        ads()
    }

    override fun onDebouncingClick(v: View?) {
        when (v?.id) {
            // logout runs only from the dialog's confirm callback, so a dismissed dialog leaves
            // the session intact.
            R.id.btn_exit -> ConfirmDialog(mActivity, object :
                            ConfirmDialog.OnClickListener {
                        override fun onClick(dialog: Dialog) {
                            logout()
                        }
                    }).setTitle("退出帐号")
                    .setContent("确定要退出当前帐号吗？")
                    .setContentGravity(Gravity.CENTER_HORIZONTAL).show()
            R.id.stv_recharge -> {
                startActivity(Intent(mActivity, RechargeActivity::class.java))
            }
            R.id.stv_order -> {
                startActivity(Intent(mActivity, OrderActivity::class.java))
            }
            R.id.stv_reduce -> {
                startActivity(Intent(mActivity, ReduceActivity::class.java))
            }
            R.id.stv_recording -> {
                startActivity(Intent(mActivity, RecordingActivity::class.java))
            }
            R.id.stv_feedback -> {
                startActivity(Intent(mActivity, FeedbackActivity::class.java))
            }
            R.id.stv_setting -> startActivity(Intent(mActivity, SettingActivity::class.java))
            R.id.stv_about -> {
                startActivity(Intent(mActivity, AboutActivity::class.java))
            }
            R.id.stv_consultant -> {
                WebActivity.run(mActivity, "https://www.service.example/intro/service")
            }
        }
    }

    override fun onRefresh() {
        // Read from stored user info on each refresh, so the mobile shown follows whatever was
        // last saved.
        tv_mobile.text = FuncHelper.getUserInfo("mobile").toString()
        setmeal()
    }

    private fun setmeal() {
        // Fetches the account's package. Only the minutes field is used, and it is shown on the
        // recharge row.
        OkGo.get<CommonResponse<UserModel>>("https://www.service.example/api/user/setmeal")
                .execute(object :
                        JsonCallback<CommonResponse<UserModel>>(mActivity) {
                    override fun onSuccess(response: Response<CommonResponse<UserModel>>) {
                        super.onSuccess(response)
                        val data = response.body().data
                        // With no data the row keeps its previous text.
                        if (data != null) {
                            stv_recharge.setRightString("剩余" + data.minutes + "分钟")
                        }
                    }

                    // OkGo calls onFinish after success or error, so the spinner stops either way.
                    override fun onFinish() {
                        setRefreshing(false)
                    }
                })
    }

    /**
     * Called only from doBusiness, so the banner is not reloaded by refresh or events.
     */
    private fun ads() {
        OkGo.get<CommonResponse<List<AdsModel>>>("https://www.service.example/api/user/ads")
                .execute(object : JsonCallback<CommonResponse<List<AdsModel>>>(mActivity) {
                    override fun onSuccess(response: Response<CommonResponse<List<AdsModel>>>) {
                        super.onSuccess(response)
                        val data = response.body().data
                        if (data != null) {
                            // The banner pages through data every 5000 ms. A tap at position opens
                            // the url of data[position], the same list the banner shows.
                            banner.setImageLoader(BannerImageLoader())
                                    .setImages(data)
                                    .setDelayTime(5000)
                                    .setOnBannerListener { position ->
                                        WebActivity.run(mActivity, data[position].url) }
                                    .start()
                        }
                    }
                })
    }

    private fun logout() {
        // Clears the stored user and stops the call service before showing the login screen.
        SPStaticUtils.remove(SPKeys.USER.name)
        ServiceUtils.stopService(LinphoneService::class.java)
        val intent = Intent(mActivity, LoginActivity::class.java)
        // NEW_TASK with CLEAR_TASK ends the current task, so Back cannot return to this page after
        // logout.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    /**
     * POSTING runs this on whatever thread posted the event, with no switch to the main thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun refreshData(refreshEvent: EventBusData) {
        // Only event ids 1 and 4 trigger a reload; every other id is ignored.
        if (refreshEvent.eventId == 1 || refreshEvent.eventId == 4) {
            onRefresh()
        }
    }

    private fun setRefreshing(refreshing: Boolean) {
        // Posted for the same reason as in ContactsFragment, so the spinner change applies even
        // before layout.
        swipe_refresh_layout.post { swipe_refresh_layout.isRefreshing = refreshing }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initData.
        EventBus.getDefault().unregister(this)
    }

    companion object {

        @JvmStatic
        fun newInstance(): MineFragment {
            return MineFragment()
        }
    }
}
