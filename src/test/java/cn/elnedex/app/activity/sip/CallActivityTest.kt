/*
 * Robolectric tests cover CallActivity as the launcher entry. They check its first-start agreement
 * popup, its history refresh from the Realm call log, and the dial flow's permission and SIP
 * routes. Tests other than the first store the "agreement" flag first, so the popup that the first
 * test exercises does not appear. Server answers come from the TestServer rule, either routed by
 * path or queued.
 */
package cn.elnedex.app.activity.sip

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.os.Looper
import android.view.View

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.elnedex.app.App
import cn.elnedex.app.R
import cn.elnedex.app.TestServer
import cn.elnedex.app.YES
import cn.elnedex.app.click
import cn.elnedex.app.freshUser
import cn.elnedex.app.linphone.LinphoneService
import cn.elnedex.app.realm.CallLogRealm
import cn.elnedex.app.realm.RealmHelper
import cn.elnedex.app.route
import cn.elnedex.app.runUntil
import cn.elnedex.app.startRequestedService

import com.blankj.utilcode.util.SPStaticUtils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CallActivityTest {
    @get:Rule
    val server = TestServer()

    @Before
    fun setUp() {
        freshUser()
    }

    @Test
    fun launcherEntryOpensWithTheAgreementOnFirstStartOnly() {
        val app = RuntimeEnvironment.getApplication()
        // The launcher intent is restricted to this package, so only this app's manifest entries
        // are listed.
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val entries = app.packageManager.queryIntentActivities(launcher, 0).map { it.activityInfo.name }
        assertTrue(entries.contains(CallActivity::class.java.name))

        // On first start the agreement popup is the latest dialog.
        Robolectric.buildActivity(CallActivity::class.java).setup()
        val popup = ShadowDialog.getLatestDialog()
        popup.findViewById<View>(R.id.tv_agree).performClick()
        // Agreeing dismisses the popup asynchronously, so the test waits until it is hidden.
        runUntil { !popup.isShowing }
        Robolectric.buildActivity(CallActivity::class.java).setup()
        // The second start must show no new dialog: the latest dialog is still the same object, so
        // agreeing was remembered.
        assertSame(popup, ShadowDialog.getLatestDialog())
    }

    @Test
    fun refreshShowsTheHistoryAndStopsTheSpinner() {
        SPStaticUtils.put("agreement", true)
        App.instance.uid = 7
        // Both logs share the number 10086 but belong to different uid values. After setup the
        // list must hold exactly one 10086 row.
        RealmHelper.insertCallLog(CallLogRealm(id = "b", number = "10086", calltype = 2, date = 200))
        App.instance.uid = 42
        RealmHelper.insertCallLog(CallLogRealm(id = "a", number = "10086", calltype = 2, date = 100))
        val activity = Robolectric.buildActivity(CallActivity::class.java).setup().get()
        // The refresh is posted to the main looper, so the looper is idled before the list and
        // spinner are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("10086"), activity.mCallGroupAdapter.data.map { it.number })
        assertFalse(activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing)
    }

    @Test
    fun partialGrantPlacesNoCall() {
        SPStaticUtils.put("agreement", true)
        // Only storage is granted; RECORD_AUDIO is not.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        server.route("/api/call/check" to YES)
        val activity = Robolectric.buildActivity(CallActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.ll_num_1).performClick()
        click(activity.findViewById(R.id.ll_call))
        // The permission request follows the asynchronous check answer, so the test waits for it.
        runUntil { shadowOf(activity).lastRequestedPermission != null }
        val request = shadowOf(activity).lastRequestedPermission
        // The user allows storage and denies the microphone.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            request.requestedPermissions.map { if (it == RECORD_AUDIO) -1 else 0 }.toIntArray())
        // The result array marks RECORD_AUDIO denied (-1) and the rest granted (0). After that the
        // loading popup must not be showing.
        assertFalse(activity.loadingPopup.isShow)
    }

    @Test
    fun diallingTakesTheSipRoute() {
        SPStaticUtils.put("agreement", true)
        // All three permissions are granted, so the SIP route can go ahead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        server.route("/api/call/check" to YES)
        val activity = Robolectric.buildActivity(CallActivity::class.java).setup().get()
        // Digits 1 then 2 give the number "12".
        listOf(R.id.ll_num_1, R.id.ll_num_2).forEach { activity.findViewById<View>(it).performClick() }
        click(activity.findViewById(R.id.ll_call))

        // The click asks for a service to be started; this must be LinphoneService.
        val service = startRequestedService()
        assertEquals(LinphoneService::class.java, service.get().javaClass)
        // The started activity comes after the call is set up, so the test waits for it and then
        // checks that its number extra is the dialled "12".
        runUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("12", shadowOf(activity).nextStartedActivity.getStringExtra("number"))
        // The service is destroyed so it does not outlive the test.
        service.destroy()
    }
}
