/*
 * Shows the app's about screen: a title, the installed version name, an upgrade marker and rows
 * that open web pages. initData reads Beta.getUpgradeInfo() once into upgradeInfo. initView and
 * checkVersion both read that cached value, so initData must run first, and the value is not
 * refreshed while the screen stays open. Taps go through the debounced listener to
 * onDebouncingClick, which either starts the upgrade check or passes a fixed page address to
 * WebActivity.run.
 */
package cn.elnedex.app.activity.setting

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import cn.elnedex.app.R
import cn.elnedex.app.activity.WebActivity
import cn.elnedex.app.base.BaseActivity

import com.allen.library.SuperTextView
import com.blankj.utilcode.util.AppUtils
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.beta.UpgradeInfo

import es.dmoral.toasty.Toasty

class AboutActivity : BaseActivity() {

    /**
     * Null when Beta.getUpgradeInfo returned null; both the marker in initView and the branch in
     * checkVersion depend on it.
     */
    private var upgradeInfo: UpgradeInfo? = null

    override fun getLayoutId(): Int = R.layout.activity_about

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        upgradeInfo = Beta.getUpgradeInfo()

    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        super.initView(savedInstanceState, contentView)

        findViewById<TextView>(R.id.tv_title).text =
            getString(R.string.title_about) + getString(R.string.app_name)

        findViewById<LinearLayout>(R.id.ll_back).visibility = View.VISIBLE

        // No separator is added, so a version name of 1.2.0 shows as Version1.2.0.
        findViewById<TextView>(R.id.tv_version).text = "Version" + AppUtils.getAppVersionName()


        // The marker icon appears only when an upgrade record was cached in initData.
        if (upgradeInfo != null) {
            findViewById<SuperTextView>(R.id.stv_upgrade).setRightTvDrawableLeft(
                resources.getDrawable(
                    R.mipmap.ic_upgrade
                )
            )
        }

        applyDebouncingClickListener(
            findViewById<LinearLayout>(R.id.ll_back),
            findViewById<SuperTextView>(R.id.stv_upgrade),
            findViewById<SuperTextView>(R.id.stv_agreement),
            findViewById<SuperTextView>(R.id.stv_secrecy),
            findViewById<SuperTextView>(R.id.stv_rule)
        )
    }


    private fun checkVersion() {
        if (upgradeInfo != null) {
            findViewById<SuperTextView>(R.id.stv_upgrade).setRightTvDrawableLeft(
                resources.getDrawable(
                    R.mipmap.ic_upgrade
                )
            )
            // The check itself is left to Beta.checkUpgrade; without cached info, Beta is not
            // called and only a toast is shown.
            Beta.checkUpgrade()
        } else {
            Toasty.normal(this, "当前已是最新版本").show()
        }
    }


    override fun onDebouncingClick(v: View?) {
        when (v?.id) {
            R.id.stv_upgrade -> {
                checkVersion()
            }
            R.id.stv_agreement -> {
                WebActivity.run(this, "https://www.callservice.example/intro/agreement")
            }
            R.id.stv_secrecy -> {
                WebActivity.run(this, "https://www.callservice.example/intro/secrecy")
            }
            R.id.stv_rule -> {
                WebActivity.run(this, "https://www.callservice.example/intro/rule")
            }
        }
    }
}
