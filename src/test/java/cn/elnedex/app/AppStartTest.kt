/*
 * Checks where the splash screen goes and when: with empty preferences it opens login, and with a
 * cached user it opens main. Each test drives the splash through splashLeadsTo, which advances the
 * main looper's clock in two steps.
 */
package cn.elnedex.app

import cn.elnedex.app.activity.MainActivity
import cn.elnedex.app.activity.SplashActivity
import cn.elnedex.app.activity.login.LoginActivity
import cn.elnedex.app.model.UserModel
import cn.elnedex.app.utils.FuncHelper
import com.blankj.utilcode.util.SPStaticUtils
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    /** utilcode keeps its SharedPreferences in a static field, so stored values outlive a test. */
    @Before
    fun clearStore() = SPStaticUtils.clear()

    private fun splashLeadsTo(): String {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // At 1900 ms nothing has started and the splash is still open. 100 ms later it has started
        // the next screen and is finishing, so the switch happens after 1900 ms and by 2000 ms.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS)
        assertNull(shadowOf(splash).nextStartedActivity)
        assertFalse(splash.isFinishing)
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity.component!!.className
    }

    @Test
    fun withoutStoredUserSplashOpensLoginAfterTwoSeconds() {
        assertEquals(LoginActivity::class.java.name, splashLeadsTo())
    }

    @Test
    fun withStoredUserSplashOpensMain() {
        // Cached before the splash is built, as a login would do.
        FuncHelper.cacheUserInfo(UserModel(7, "user", "13800000000", "", 60, "0"))
        assertEquals(MainActivity::class.java.name, splashLeadsTo())
    }
}
