package cn.elnedex.app

import android.app.Service
import android.os.Looper

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import cn.elnedex.app.linphone.LinphoneService

import com.blankj.utilcode.util.SPStaticUtils

import java.time.Duration

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController

/** Shared steps of the call tests. */
const val YES = """{"code":1,"msg":"ok","data":null}"""

/** Answers by path (e.g. "/api/call/check"); any other path gets a 404. */
fun TestServer.route(vararg answers: Pair<String, String>) {
    val map = answers.toMap()
    server.dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest) =
            map[request.requestUrl!!.encodedPath]?.let { MockResponse().setBody(it) } ?: MockResponse().setResponseCode(404)
    }
}

/**
 * Starts each test from empty preferences and no SIP service left created by an earlier test (both outlive a test
 * in utilcode's and the service's statics), with a logged-in user 42.
 */
fun freshUser() {
    if (LinphoneService.isReady()) LinphoneService.getInstance().onDestroy()
    SPStaticUtils.clear()
    storeUser()
    App.instance.uid = 42
}

/** Runs the main looper, its clock advancing in 50 ms steps, until [condition] holds; fails after 5 s. */
fun runUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!condition()) {
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
}

fun <F : Fragment> host(fragment: F): ActivityController<AppCompatActivity> {
    val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
    controller.get().setTheme(R.style.AppTheme)
    controller.setup()
    controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    shadowOf(Looper.getMainLooper()).idle()
    return controller
}

/** Plays Android's part: creates the service that the app asked to start, once it asked. */
fun startRequestedService(): ServiceController<out Service> {
    val app = shadowOf(RuntimeEnvironment.getApplication())
    runUntil { app.peekNextStartedService() != null }
    val intent = app.nextStartedService
    @Suppress("UNCHECKED_CAST")
    return Robolectric.buildService(Class.forName(intent.component!!.className) as Class<Service>, intent).create()
}
