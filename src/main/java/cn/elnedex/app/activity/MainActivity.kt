package cn.elnedex.app.activity

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import cn.elnedex.app.App
import cn.elnedex.app.R
import cn.elnedex.app.adapter.ViewPagerAdapter
import cn.elnedex.app.base.BaseActivity
import cn.elnedex.app.event.EventBusData
import cn.elnedex.app.fragment.CallFragment
import cn.elnedex.app.fragment.ContactsFragment
import cn.elnedex.app.fragment.MineFragment
import cn.elnedex.app.fragment.SourceFragment
import cn.elnedex.app.model.TabEntity
import cn.elnedex.app.utils.FuncHelper

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.TimeUtils
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener

import es.dmoral.toasty.Toasty

import kotlinx.android.synthetic.main.activity_main.*

import kotlin.system.exitProcess

import org.greenrobot.eventbus.EventBus

class MainActivity : BaseActivity() {

    var exitTime = 0L
    override fun getLayoutId(): Int = R.layout.activity_main
    /**
     * These three arrays and mFragments are matched by index: entry i supplies tab i's title,
     * icons and page. Keep the order and sizes equal.
     */
    val mTitles by lazy { arrayOf<String>(getString(R.string.tab_call), getString(R.string.tab_source), getString(R.string.tab_contact), getString(R.string.tab_mine)) }
    val mIconUnselectIds by lazy { intArrayOf(R.mipmap.tab_call, R.mipmap.tab_source, R.mipmap.tab_contact, R.mipmap.tab_mine) }
    val mIconSelectIds by lazy { intArrayOf(R.mipmap.tab_call_s, R.mipmap.tab_source_s, R.mipmap.tab_contact_s, R.mipmap.tab_mine_s) }
    var mTabEntities = ArrayList<CustomTabEntity>()
    var mFragments: MutableList<Fragment> = mutableListOf()

    override fun initData(bundle: Bundle?) {
        useImmersionBar = false
        mFragments.add(CallFragment.newInstance())
        mFragments.add(SourceFragment.newInstance())
        mFragments.add(ContactsFragment.newInstance())
        mFragments.add(MineFragment.newInstance())
        for (i in mTitles.indices) {
            mTabEntities.add(TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]))
        }

        val uid = FuncHelper.getUserInfo("uid").toString()
        // An empty value gives uid 0. A non-numeric value makes parseInt throw
        // NumberFormatException.
        App.instance.uid = if (uid.isNotEmpty()) Integer.parseInt(uid) else 0

    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {

        //底部菜单
        tab_nav.setTabData(mTabEntities)
        tab_nav.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                view_pager.currentItem = position
            }

            // Only reselecting tab 0 posts EventBusData(3); other reselects do nothing.
            override fun onTabReselect(position: Int) {
                if (position == 0) {
                    EventBus.getDefault().post(EventBusData(3))
                }
            }
        })

        view_pager.run {
            adapter = ViewPagerAdapter(supportFragmentManager, mFragments)
            // With a limit of 4 pages on each side of the current one, all four fragments stay
            // alive while switching tabs.
            offscreenPageLimit = mTitles.size
        }

        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Keeps the tab bar in step when the user swipes instead of tapping.
            override fun onPageSelected(position: Int) {
                tab_nav.currentTab = position
            }
        })

        view_pager.currentItem = 0
    }

    fun getViewPagerCurrent(): Int {
        return view_pager.currentItem
    }

    fun setViewPagerCurrent(current: Int) {
        view_pager.currentItem = current
    }

    //退出提示
    override fun onBackPressed() {
        // exitTime starts at 0, so the first press always shows the toast. A second press within
        // 2000 ms of it ends the app.
        if (TimeUtils.getNowMills() - exitTime <= 2000) {
            ActivityUtils.finishAllActivities()
            // Ends the process after closing the activities, not just the task.
            exitProcess(0)
        } else {
            Toasty.normal(this, "再按一次退出程序").show()
            exitTime = TimeUtils.getNowMills()
        }
    }
}
