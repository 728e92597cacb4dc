package cn.elnedex.app

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.elnedex.app.activity.SplashActivity
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * Starts the app in its host, Robolectric, as the README's start command does: launches
 * SplashActivity (or the launcher entry named by -Dentry), follows the screen it opens and prints
 * that screen's activity and visible texts.
 * Not a test of its own (surefire runs it only when named with -Dtest=AppLauncher).
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {

    @Test
    fun launch() {
        @Suppress("UNCHECKED_CAST")
        val entry = Class.forName(System.getProperty("entry", SplashActivity::class.java.name)) as Class<Activity>
        var activity: Activity = Robolectric.buildActivity(entry).setup().get()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        val next = shadowOf(activity).nextStartedActivity
        if (next != null) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(next.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(cls, next).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
        }
        println("Screen reached: ${activity.javaClass.name}")
        texts(activity.window.decorView).forEach { println("  $it") }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        view is TextView && !view.hint.isNullOrBlank() -> listOf("[${view.hint}]")
        else -> emptyList()
    }
}
