package cn.elnedex.app

import android.view.View

import cn.elnedex.app.model.UserModel
import cn.elnedex.app.utils.FuncHelper

import com.blankj.utilcode.util.ClickUtils
import com.lzy.okgo.OkGo

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.QueueDispatcher
import okhttp3.mockwebserver.RecordedRequest

import org.junit.rules.ExternalResource

import java.util.concurrent.TimeUnit

/**
 * A MockWebServer that answers every OkGo request of the app: an interceptor rewrites each request's
 * scheme, host and port to it (path and query kept). Use it as a JUnit rule (it starts after the App
 * has set up OkGo and shuts down after the test); enqueue the answers before acting. A request with no
 * answer queued gets a 404.
 */
class TestServer : ExternalResource() {
    val server = MockWebServer()

    override fun before() {
        (server.dispatcher as QueueDispatcher).setFailFast(true)
        server.start()
        val okGo = OkGo.getInstance()
        okGo.setOkHttpClient(okGo.okHttpClient.newBuilder().addInterceptor { chain ->
            val request = chain.request()
            val url = request.url.newBuilder().scheme("http").host(server.hostName).port(server.port).build()
            chain.proceed(request.newBuilder().url(url).build())
        }.build())
    }

    /** Queues a 200 answer with this JSON body. */
    fun enqueue(json: String) = server.enqueue(MockResponse().setBody(json))

    /** The next request the app made (fails after 5 s). */
    fun takeRequest(): RecordedRequest =
        server.takeRequest(5, TimeUnit.SECONDS) ?: throw AssertionError("no request within 5 s")

    override fun after() = server.shutdown()
}

/** Query and form parameters of a request. */
fun RecordedRequest.params(): Map<String, String> {
    val url = requestUrl!!
    val query = url.queryParameterNames.associateWith { url.queryParameter(it)!! }
    val body = body.clone().readUtf8()
    if (body.isEmpty() || headers["Content-Type"]?.startsWith("application/x-www-form-urlencoded") != true) return query
    val form = "http://form/?$body".toHttpUrl()
    return query + form.queryParameterNames.associateWith { form.queryParameter(it)!! }
}

/** Stores a logged-in user as login does; returns it. */
fun storeUser(user: UserModel = UserModel(42, "tester", "13800000000", "", 100, "0")): UserModel {
    FuncHelper.cacheUserInfo(user)
    return user
}

/**
 * Clicks a view. Views bound with applyDebouncingClickListener share one global debounce switch
 * (utilcode's ClickUtils) that stays off for 1 s after a click, across tests too: it is switched on first.
 */
fun click(view: View) {
    ClickUtils.OnDebouncingClickListener::class.java.getDeclaredField("mEnabled")
        .apply { isAccessible = true }.setBoolean(null, true)
    view.performClick()
}
