package cn.elnedex.app.linphone

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper

/**
 * Starts the service, waits until its companion's isReady() says so, then calls onServiceReady on
 * the main thread.
 */
class ServiceStartThread(
    private val context: Context,
    private val serviceClass: Class<out Service>,
    private val listener: ServiceStartListener
) : Thread() {

    override fun run() {
        context.startService(Intent(context, serviceClass))
        val isReady = serviceClass.getMethod("isReady")
        while (!(isReady.invoke(null) as Boolean)) {
            sleep(30)
        }
        Handler(Looper.getMainLooper()).post { listener.onServiceReady() }
    }
}
