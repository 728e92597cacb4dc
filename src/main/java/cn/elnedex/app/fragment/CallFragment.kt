/*
 * A phone dialer screen that builds a number from keypad taps, pasted text or a tapped history
 * row, and shows past calls for the current uid from Realm. Number entry goes through addNumber,
 * delNumber and the paste handler into tv_number; calling sets the inherited number field and then
 * calls callNumber. Gestures on the list close the keypad, and EventBus events reload the list or
 * toggle the keypad. initData must run before initView, because initView attaches the adapter and
 * animations created there.
 */
package cn.elnedex.app.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.elnedex.app.App
import cn.elnedex.app.R
import cn.elnedex.app.activity.setting.SetSipActivity
import cn.elnedex.app.adapter.CallGroupAdapter
import cn.elnedex.app.base.PermissionFragment
import cn.elnedex.app.event.EventBusData
import cn.elnedex.app.realm.CallGroupRealm
import cn.elnedex.app.utils.FuncHelper

import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.BaseQuickAdapter

import es.dmoral.toasty.Toasty

import io.realm.Realm
import io.realm.Sort

import java.util.regex.Pattern

import kotlin.math.abs

import kotlinx.android.synthetic.main.fragment_call.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CallFragment : PermissionFragment(), SwipeRefreshLayout.OnRefreshListener {
    override fun getLayoutId(): Int = R.layout.fragment_call
    /**
     * Starts true, so the keypad counts as open until a swipe on the list or a toggle event closes
     * it.
     */
    private var dialerIsShow: Boolean = true
    /**
     * Y position where the current touch on the list went down; mCurPosY follows the finger, and
     * the two are compared on release.
     */
    private var mPosY: Float = 0f
    private var mCurPosY: Float = 0f
    private var currentPage = 1

    private lateinit var mAnimEnter: Animation
    private lateinit var mAnimExit: Animation

    private lateinit var mAdapter: CallGroupAdapter

    override fun initData(bundle: Bundle?) {
        mTitle = getString(R.string.tab_call)
        //初始化动画
        mAnimExit = AnimationUtils.loadAnimation(mActivity, R.anim.anim_bottom_exit)
        mAnimEnter = AnimationUtils.loadAnimation(mActivity, R.anim.anim_bottom_enter)


        // Created with no data; rows arrive only from onRefresh. A tapped row copies its stored
        // number and dials it at once.
        mAdapter = CallGroupAdapter(null)

        //拨号
        mAdapter.onItemClickListener =
                BaseQuickAdapter.OnItemClickListener { _, _, position ->
                    number = mAdapter.data[position].number
                    callNumber()
                }

        //注册事件
        EventBus.getDefault().register(this)
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        //设置标题
        tv_title.text = mTitle

        //列表设置
        recycler_view.itemAnimator = DefaultItemAnimator()
        recycler_view.layoutManager = LinearLayoutManager(mActivity)
        recycler_view.adapter = mAdapter

        //拨号盘显示隐藏
        recycler_view.setOnTouchListener { _, event ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    mPosY = event.y
                    mCurPosY = event.y
                }
                MotionEvent.ACTION_MOVE -> {
                    mCurPosY = event.y
                }
                MotionEvent.ACTION_UP -> {
                    if (dialerIsShow) {
                        if (abs(mCurPosY - mPosY) > 25) {
                            closeDialer()
                        }
                    }
                }
            }

            false
        }

        //刷新列表
        swipe_refresh_layout.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN)
        swipe_refresh_layout.setOnRefreshListener(this)

        initViewListener()
    }

    private fun initViewListener() {
        applyDebouncingClickListener(ll_call, ll_del, tv_set_sip)
        setOnClickListener(
            ll_num_0,
            ll_num_1,
            ll_num_2,
            ll_num_3,
            ll_num_4,
            ll_num_5,
            ll_num_6,
            ll_num_7,
            ll_num_8,
            ll_num_9,
            ll_asterisk,
            ll_pound_sign
        )

        // A long press on delete clears the whole number and hides the number row.
        ll_del.setOnLongClickListener {
            ll_number.visibility = View.GONE
            tv_number.text = ""
            true
        }

        // A long press on the pound key replaces the number with the clipboard text. The whole
        // text may hold only digits, whitespace and hyphens, so "12 34-56" is accepted and "12a"
        // is rejected.
        ll_pound_sign.setOnLongClickListener {
            val content = FuncHelper.pasteFromClipboard(mActivity)
            if (content.isEmpty()) {
                Toasty.normal(mActivity, "粘贴板上没有复制的电话号码").show()
            } else {
                val pattern = Pattern.compile("[0-9\\s-]*")
                val matcher = pattern.matcher(content)
                if (matcher.matches()) {
                    ll_number.visibility = View.VISIBLE
                    tv_number.text = content
                } else {
                    Toasty.warning(mActivity, "粘贴内容只能为数字").show()
                }
            }
            true
        }
    }

    /**
     * Each key's tag supplies the character that addNumber appends.
     */
    private fun setOnClickListener(vararg views: View) {
        for (view in views) {
            view.setOnClickListener {
                addNumber(it)
            }
        }
    }

    override fun doBusiness() {
        // The spinner is turned on first, because onRefresh only turns it off once it has loaded
        // results.
        setRefreshing(true)
        onRefresh()
    }


    override fun onDebouncingClick(view: View?) {
        super.onDebouncingClick(view)
        when (view?.id) {
            R.id.tv_set_sip -> startActivity(Intent(mActivity, SetSipActivity::class.java))
            R.id.ll_call -> {
                number = tv_number.text.toString()
                callNumber()
            }
            R.id.ll_del -> {
                delNumber()
            }
        }
    }


    /**
     * Runs the history query for the current uid, newest first, and fills the list. It always
     * closes its Realm before returning.
     */
    override fun onRefresh() {
        val realm = Realm.getDefaultInstance()
        val realmResults = realm.where(CallGroupRealm::class.java)
            .equalTo("uid", App.instance.uid).findAll()
            .sort("date", Sort.DESCENDING)
        if (realmResults.isLoaded) {
            // If the results are not loaded, this block is skipped, and both the list and the
            // spinner stay as they were.
            mAdapter.removeAllFooterView()
            setRefreshing(false)

            // The rows are copied out of Realm so the adapter can still read them after the
            // realm.close below.
            val groupRealms = realm.copyFromRealm(realmResults)
            log(GsonUtils.toJson(groupRealms))
            if (groupRealms.isNotEmpty()) {
                mAdapter.setNewData(groupRealms)
            } else {
                showEmpty()
            }
        }
        realm.close()
    }

    /**
     * 显示拨号盘
     */
    private fun showDialer() {
        ll_dialer.startAnimation(mAnimEnter)
        ll_dialer.visibility = View.VISIBLE
        dialerIsShow = true
    }

    /**
     * 关闭拨号盘
     */
    private fun closeDialer() {
        ll_dialer.startAnimation(mAnimExit)
        ll_dialer.visibility = View.GONE
        dialerIsShow = false
    }

    /**
     * 添加号码
     */
    private fun addNumber(view: View?) {
        val num = view?.tag.toString()
        if (ll_number.visibility == View.GONE) {
            ll_number.visibility = View.VISIBLE
        }
        // Appends to the end of the shown text, so tapping 1 and then 2 gives "12".
        tv_number.text = "${tv_number.text}$num"
    }

    /**
     * 去除号码
     */
    private fun delNumber() {
        val num = tv_number.text.toString()
        if (num.isNotEmpty()) {
            // Drops the last character, so "123" becomes "12". When nothing is left, the number
            // row is hidden.
            tv_number.text = num.substring(0, num.length - 1)
            if (tv_number.text.isEmpty()) {
                ll_number.visibility = View.GONE
            }
        }
    }

    /**
     * 显示空列表
     */
    private fun showEmpty() {
        mAdapter.setNewData(null)
        // The empty view is inflated with the list's parent for layout parameters but not
        // attached, because the adapter places it.
        val emptyView = mInflater.inflate(
            R.layout.include_no_data, recycler_view.parent as ViewGroup, false
        )
        mAdapter.emptyView = emptyView
    }

    /**
     * Once a call is made, any typed number is cleared and its row hidden.
     */
    override fun afterCall() {
        //如果有号码 则清空号码
        if (tv_number.text.isNotEmpty()) {
            tv_number.text = ""
            ll_number.visibility = View.GONE
        }
    }

    /**
     * 刷新列表
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun refreshList(refreshEvent: EventBusData) {
        // Every EventBusData reaches both subscribers. This one reacts only to eventId 1 and
        // reloads the list.
        when (refreshEvent.eventId) {
            1 -> {
                setRefreshing(true)
                onRefresh()
            }
        }
    }

    /**
     * 显示或者关闭拨号键盘
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun toggleDialer(dialerEvent: EventBusData) {
        // This subscriber reacts only to eventId 3 and flips the keypad between shown and hidden.
        // It is the only way to reopen the keypad after a swipe closed it.
        when (dialerEvent.eventId) {
            3 -> {
                if (dialerIsShow) {
                    closeDialer()
                } else {
                    showDialer()
                }
            }
        }
    }

    private fun setRefreshing(refreshing: Boolean) {
        // The change is posted to the layout's queue, so it runs on the UI thread after any
        // pending work for that view.
        swipe_refresh_layout.post {
            swipe_refresh_layout.isRefreshing = refreshing
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the subscription made in initData, so events are no longer delivered to this
        // destroyed fragment.
        EventBus.getDefault().unregister(this)
    }

    companion object {
        @JvmStatic
        fun newInstance() = CallFragment()
    }
}
