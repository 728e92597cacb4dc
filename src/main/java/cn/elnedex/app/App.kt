package cn.elnedex.app

import android.app.Application
import android.content.Context

import androidx.multidex.MultiDex

import cn.elnedex.app.realm.Migration

import com.lzy.okgo.OkGo
import com.lzy.okgo.cookie.CookieJarImpl
import com.lzy.okgo.cookie.store.DBCookieStore
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.FormatStrategy
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.smtt.sdk.QbSdk

import io.realm.Realm
import io.realm.RealmConfiguration

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

class App : Application() {

    var uid = 0

    companion object {
        lateinit var instance: App
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installed here, before onCreate, so classes in secondary dex files can load once
        // onCreate starts.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first so App.instance is usable during the setup below; reading the lateinit
        // before onCreate throws.
        instance = this

        //okgo
        val builder = OkHttpClient.Builder()
        builder.readTimeout(10000L, TimeUnit.MILLISECONDS)
        builder.writeTimeout(10000L, TimeUnit.MILLISECONDS)
        builder.connectTimeout(10000L, TimeUnit.MILLISECONDS)
        builder.cookieJar(CookieJarImpl(DBCookieStore(this)))
        val okGo = OkGo.getInstance().init(this).setOkHttpClient(builder.build())
        // A failed request is not retried, so a stalled call fails once, after the 10 s timeout.
        okGo.setRetryCount(0)

        //logger
        val formatStrategy: FormatStrategy = PrettyFormatStrategy.newBuilder().showThreadInfo(false).methodCount(0).tag("logger").build()
        Logger.addLogAdapter(object : AndroidLogAdapter(formatStrategy) {
            // Returning false drops every message sent through this adapter, including the QbSdk
            // log below.
            override fun isLoggable(priority: Int, tag: String?): Boolean {
                return false
            }
        })

        //bugly
        Beta.upgradeDialogLayoutId = R.layout.dialog_upgrade
        Bugly.init(this, "YOUR_BUGLY_APP_ID", false)
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false)

        //X5 WEB CORE
        QbSdk.initX5Environment(this, object : QbSdk.PreInitCallback {
            override fun onViewInitFinished(arg0: Boolean) {
                // x5內核初始化完成的回调
                Logger.t("QbSdk").d("onViewInitFinished is $arg0")
            }

            override fun onCoreInitFinished() {}
        })

        //realm database
        Realm.init(this)
        // Realm.init must run before this builder. Raising the schema version needs a matching
        // step in Migration, or opening the "elnedex" file fails.
        val realmConfig = RealmConfiguration.Builder().name("elnedex")
            .schemaVersion(2)
            .migration(Migration(this))
            .build()
        Realm.setDefaultConfiguration(realmConfig)

    }

}
