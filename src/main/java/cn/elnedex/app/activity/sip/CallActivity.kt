/*
 * A SIP dialer screen: a keypad builds a number in tv_number, and the call groups stored in Realm
 * for the current uid are listed newest first through CallGroupAdapter. Tapping a list item or the
 * call button goes through call(), which stores the number and runs CallHelper.check with
 * checkMicroPhonePermission as its callback; afterCall then clears the entered number. The list
 * reloads on pull-to-refresh and on each EventBus event with id 1, so the activity registers in
 * initData and unregisters in onDestroy. Dragging the list collapses the keypad into a small bar,
 * and tapping that bar restores it.
 */
package cn.elnedex.app.activity.sip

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
import cn.elnedex.app.base.PermissionActivity
import cn.elnedex.app.event.EventBusData
import cn.elnedex.app.realm.CallGroupRealm
import cn.elnedex.app.utils.CallHelper
import cn.elnedex.app.utils.FuncHelper
import cn.elnedex.app.view.AgreementPopup

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.blankj.utilcode.util.TimeUtils
import com.lxj.xpopup.XPopup

import es.dmoral.toasty.Toasty

import io.realm.Realm
import io.realm.Sort

import java.util.regex.Pattern

import kotlin.math.abs
import kotlin.system.exitProcess

import kotlinx.android.synthetic.main.activity_call.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Suppress("SameParameterValue")
class CallActivity : PermissionActivity(), SwipeRefreshLayout.OnRefreshListener {
    override fun getLayoutId(): Int = R.layout.activity_call

    lateinit var mAnimExit: Animation
    lateinit var mAnimEnter: Animation
    lateinit var mCallGroupAdapter: CallGroupAdapter
    /**
     * Records which of ll_dialer and ll_dialer_min is showing; it starts true, and only showDialer
     * and closeDialer change it.
     */
    var dialerIsShow = true
    /**
     * The touch-down Y and the latest Y on the list, in pixels, compared on release to detect a
     * drag.
     */
    var mPosY = 0f
    var mCurPosY = 0f
    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        mAnimExit = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_exit)
        mAnimEnter = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_enter)
        mCallGroupAdapter = CallGroupAdapter(null)
        // Reads the number from the adapter's current data, which is whatever list onRefresh last
        // set.
        mCallGroupAdapter.setOnItemClickListener { adapter, view, position ->
            val number = mCallGroupAdapter.data[position].number
            call(number)
        }
        EventBus.getDefault().register(this)
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        super.initView(savedInstanceState, contentView)
        recycler_view.itemAnimator = DefaultItemAnimator()
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.setOnTouchListener(View.OnTouchListener { v: View, event: MotionEvent? ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> { //第一次落下的坐标
                    mPosY = event.y
                    mCurPosY = event.y
                }
                MotionEvent.ACTION_MOVE -> {
                    mCurPosY = event.y
                }
                // A release more than 25 pixels from the press point counts as a drag and
                // collapses the keypad, in either direction because of abs; down at 100 and up at
                // 140 gives 40 and collapses, while a 10 pixel tap does not.
                MotionEvent.ACTION_UP ->if (dialerIsShow && abs(mCurPosY - mPosY) > 25) {
                    closeDialer()
                }
            }
            // Returning false leaves the event unconsumed, so the list still scrolls and item
            // clicks still fire.
            false
        })
        recycler_view.adapter = mCallGroupAdapter
        swipe_refresh_layout.setColorSchemeColors(
            Color.RED,
            Color.BLUE,
            Color.GREEN
        )
        swipe_refresh_layout.setOnRefreshListener(this)
        initViewListener()
    }

    private fun initViewListener() {
        // These buttons use debounced clicks handled in onDebouncingClick, while the keypad keys
        // below get plain listeners that append a character.
        applyDebouncingClickListener(ll_sip, ll_call, ll_del, ll_show_dialer)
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
        // Clears the whole number at once, whereas a short press removes one character through
        // delNumber.
        ll_del.setOnLongClickListener {
            ll_number.visibility = View.GONE
            tv_number.text = ""
            true
        }
        // A long press pastes the clipboard instead of typing a pound sign, and only text made of
        // digits, whitespace and hyphens is accepted; "138 0000-1234" passes, while "+86 138" is
        // rejected with a warning.
        ll_pound_sign.setOnLongClickListener {
            val str = FuncHelper.pasteFromClipboard(this)
            if (str.isEmpty()) {
                Toasty.normal(this, "粘贴板上没有复制的电话号码").show()
            } else {
                val pattern = Pattern.compile("[0-9\\s-]*")
                val matcher = pattern.matcher(str)
                if (matcher.matches()) {
                    ll_number.visibility = View.VISIBLE
                    tv_number.text = str
                } else {
                    Toasty.warning(this, "粘贴内容只能为数字").show()
                }
            }
            true
        }
    }

    override fun doBusiness() {
        super.doBusiness()
        // Turns the spinner on before loading; onRefresh turns it off once the results are loaded.
        setRefreshing(true)
        onRefresh()
        // The popup cannot be closed by an outside touch or the back key; choosing position 0 ends
        // the process, and any other choice stores agreement as true, so later launches skip the
        // popup.
        val isAgreement = SPStaticUtils.getBoolean("agreement", false)
        if (!isAgreement) {
            XPopup.Builder(this).isDestroyOnDismiss(true)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asCustom(AgreementPopup(this).setOnSelectListener { position ->
                    if (position == 0) {
                        exitProcess(0)
                    } else {
                        SPStaticUtils.put("agreement", true)
                    }
                })
                .show()
        }
    }

    override fun onDebouncingClick(v: View?) {
        super.onDebouncingClick(v)
        when (v?.id) {
            R.id.ll_sip -> {
                startActivity(Intent(this, SetSipActivity::class.java))
            }
            R.id.ll_call -> {
                call(tv_number.text.toString())
            }
            R.id.ll_del -> {delNumber()
            }
            R.id.ll_show_dialer -> showDialer()
        }
    }

    override fun onRefresh() {
        val realm = Realm.getDefaultInstance()
        val realmResults = realm.where(CallGroupRealm::class.java).equalTo("uid", App.instance.uid).findAll()
            .sort("date", Sort.DESCENDING)
        // When isLoaded is false, nothing is updated and the spinner keeps running.
        if (realmResults.isLoaded) {
            mCallGroupAdapter.removeAllFooterView()
            setRefreshing(false)
            // The copy detaches the items from Realm, so the adapter can still use them after
            // realm.close below.
            val arrayList = realm.copyFromRealm(realmResults)
            if (arrayList.isNotEmpty()) {
                mCallGroupAdapter.setNewData(arrayList)
            } else {
                // An empty result clears the data and shows include_no_data as the empty view.
                mCallGroupAdapter.setNewData(null)
                val view = layoutInflater.inflate(
                    R.layout.include_no_data,
                    recycler_view.parent as ViewGroup,
                    false
                )
                mCallGroupAdapter.setEmptyView(view)
            }
        }
        realm.close()
    }

    private fun setOnClickListener(vararg views: View) {
        for (view in views) {
            // The character each key appends comes from its view tag.
            view.setOnClickListener { v: View? -> addNumber(v) }
        }
    }

    private fun addNumber(v: View?) {
        val number = v?.tag.toString()
        if (ll_number.visibility == View.GONE) {
            ll_number.visibility = View.VISIBLE
        }
        tv_number.text = tv_number.text.toString() + number
    }

    private fun delNumber() {
        val number = tv_number.text.toString()
        if (number.isNotEmpty()) {
            // Drops the last character, so "1234" becomes "123"; removing the final character
            // hides the row, and an empty number is left as it is.
            val surplus = number.substring(0, number.length - 1)
            tv_number.text = surplus
            if (surplus.isEmpty()) {
                ll_number.visibility = View.GONE
            }
        }
    }

    private fun showDialer() {
        // Both panels animate in opposite directions, and dialerIsShow is updated so the touch
        // listener knows whether a drag should collapse the keypad.
        ll_dialer.startAnimation(mAnimEnter)
        ll_dialer.visibility = View.VISIBLE
        ll_dialer_min.startAnimation(mAnimExit)
        ll_dialer_min.visibility = View.GONE
        dialerIsShow = true
    }

    private fun closeDialer() {
        ll_dialer.startAnimation(mAnimExit)
        ll_dialer.visibility = View.GONE
        ll_dialer_min.startAnimation(mAnimEnter)
        ll_dialer_min.visibility = View.VISIBLE
        dialerIsShow = false
    }

    private fun call(num: String) {
        number = num
        // An empty number only shows a warning.
        if (number.isEmpty()) {
            Toasty.warning(this, "请输入电话号码").show()
        } else CallHelper.check(this) { checkMicroPhonePermission() }
    }

    /**
     * Resets the entry after a call, with the same result as a long press on delete.
     */
    override fun afterCall() {
        tv_number.text = ""
        ll_number.visibility = View.GONE
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    fun refreshCallList(data: EventBusData) {
        // Only events with id 1 reload the list; the POSTING mode runs this handler on the thread
        // that posted the event.
        if (data.eventId == 1) {
            setRefreshing(true)
            onRefresh()
        }
    }

    private fun setRefreshing(refreshing: Boolean) {
        // Posting to the view queues the change on its message queue instead of applying it
        // immediately.
        swipe_refresh_layout.post { swipe_refresh_layout.isRefreshing = refreshing }
    }

    /**
     * The time of the previous back press in milliseconds, where 0 means there has been none yet.
     */
    var exitTime: Long = 0
    override fun onBackPressed() {
        // A second press within 2000 ms finishes all activities and ends the process; presses at t
        // and t+1500 exit, while presses at t and t+2500 only show the toast again.
        if (TimeUtils.getNowMills() - exitTime > 2000) {
            Toasty.normal(this, "再按一次退出程序").show()
            exitTime = TimeUtils.getNowMills()
        } else {
            ActivityUtils.finishAllActivities()
            exitProcess(0)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

}
