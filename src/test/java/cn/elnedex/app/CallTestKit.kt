package cn.elnedex.app

import android.app.Service
import android.os.Looper

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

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

/** Shared steps of the call tests (issue 5). */
const val YES = """{"code":1,"msg":"ok","data":null}"""

/** Answers by path (e.g. "/api/call/check"); any other path gets a 404. */
fun TestServer.route(vararg answers: Pair<String, String>) {
    val map = answers.toMap()
    server.dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest) =
            map[request.requestUrl!!.encodedPath]?.let { MockResponse().setBody(it) } ?: MockResponse().setResponseCode(404)
    }
}

/** Starts each test from empty preferences (utilcode keeps them across tests) and a logged-in user 42. */
fun freshUser() {
    SPStaticUtils.clear()
    storeUser()
    App.instance.uid = 42
}

/** Runs the main looper, its clock advancing in 50 ms steps, until [condition] holds (5 s of clock at most). */
fun runUntil(condition: () -> Boolean) {
    repeat(100) {
        if (condition()) return
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(5)
    }
    throw AssertionError("condition not met")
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
