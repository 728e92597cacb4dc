/*
 * Drives the main screen with a stored user. Its four tabs and the view pager follow each other
 * both ways, reselecting the first tab toggles the dialer on the first page, and a first back
 * press only shows a toast.
 */
package cn.elnedex.app.activity

import android.view.View
import android.view.ViewGroup

import cn.elnedex.app.R
import cn.elnedex.app.TestServer
import cn.elnedex.app.storeUser

import kotlinx.android.synthetic.main.activity_main.*

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val server = TestServer()

    @Before
    fun setUp() {
        storeUser()
    }

    @Test
    fun tabsPagesDialerAndBack() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The tab bar's first child holds one view per tab, so clicking those views acts as
        // tapping the tabs.
        val tabs = activity.tab_nav.getChildAt(0) as ViewGroup
        assertEquals(4, activity.tab_nav.tabCount)
        assertEquals("客户", activity.tab_nav.getTitleView(1).text)

        tabs.getChildAt(2).performClick()
        assertEquals(2, activity.view_pager.currentItem)
        activity.view_pager.currentItem = 3
        assertEquals(3, activity.tab_nav.currentTab)

        // Reselecting the call tab hides the dialer, and again shows it.
        activity.view_pager.currentItem = 0
        val dialer = activity.mFragments[0].requireView().findViewById<View>(R.id.ll_dialer)
        assertEquals(View.VISIBLE, dialer.visibility)
        tabs.getChildAt(0).performClick()
        assertEquals(View.GONE, dialer.visibility)
        tabs.getChildAt(0).performClick()
        assertEquals(View.VISIBLE, dialer.visibility)

        // A first press keeps the screen open and asks for a second press by toast.
        activity.onBackPressed()
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
    }
}
