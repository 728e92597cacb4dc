/*
 * Runs a fixed startup sequence for every activity: initData with the intent extras, then
 * setContentView, root lookup and initView, then creation of the loading popup, the optional
 * status bar setup, and finally doBusiness. Subclasses supply the layout id and override the
 * IBaseView hooks they need. Views registered with applyDebouncingClickListener report clicks to
 * onDebouncingClick, and the ll_back view also finishes the activity. The single loadingPopup
 * instance is shared by the show and dismiss methods.
 */
package cn.elnedex.app.base

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity

import cn.elnedex.app.R

import com.blankj.utilcode.util.ClickUtils
import com.gyf.immersionbar.ImmersionBar
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.orhanobut.logger.Logger

/**
 * Desc: 抽象基类Activity
 */
abstract class BaseActivity : AppCompatActivity(),IBaseView {


    /**
     * A subclass overrides this with false to skip setImmersionBar in onCreate.
     */
    open var useImmersionBar = true //是否开启状态栏沉浸

    lateinit var mActivity: AppCompatActivity
    lateinit var mRootView:View
    lateinit var loadingPopup: LoadingPopupView

    override fun onCreate(savedInstanceState: Bundle?) {
        mActivity = this
        super.onCreate(savedInstanceState)
        // initData runs before setContentView, so no views exist yet at that point.
        initData(intent.extras)
        setContentView(getLayoutId())
        // The first child of android.R.id.content is the root of the layout that was just set.
        mRootView = findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        initView(savedInstanceState, mRootView)
        //设置loading popup
        loadingPopup = XPopup.Builder(this).hasShadowBg(false).asLoading()
        if(useImmersionBar) {
            //配置沉浸式状态栏
            setImmersionBar()
        }
        // loadingPopup is assigned only after initData and initView return, so showLoading is
        // usable from doBusiness onward but not inside those earlier hooks.
        doBusiness()
    }

    /**
     *配置沉浸式状态栏
     */
    open fun setImmersionBar() {
        // White status and navigation bars need dark font and icons to stay readable.
        // fitsSystemWindows keeps content from drawing under the status bar.
        ImmersionBar.with(this)
            .statusBarColor(R.color.colorWhite)
            .statusBarDarkFont(true, 0.2f)
            .navigationBarColor(R.color.colorWhite)
            .navigationBarDarkIcon(true)
            .fitsSystemWindows(true)
            .init()
    }

    private val mClickListener = View.OnClickListener {
        when(it.id){
            // The back arrow finishes after the screen's own handling (e.g. a refresh) has run.
            R.id.ll_back -> { onDebouncingClick(it); finish() }
            else -> onDebouncingClick(it)
        }
    }

    /**
     * 获得布局文件id
     * @return 布局文件id
     */
    abstract fun getLayoutId(): Int

    /**
     * 设置防抖点击事件监听
     */
    fun applyDebouncingClickListener(vararg views: View) {
        // The debouncing is global, so a fast second click on any registered view is dropped, not
        // only a repeat on the same view.
        ClickUtils.applyGlobalDebouncing(views, mClickListener)
    }

    fun log(msg: String) {
        Logger.t(javaClass.simpleName).d(msg)
    }

    fun showLoading(msg: String) {
        // While the popup is showing, a second call is ignored, including its new msg, so the
        // title stays the first one.
        if (!loadingPopup.isShow) {
            log("showLoading")
            loadingPopup.setTitle(msg)
            loadingPopup.show()
        }
    }

    fun dismissLoading() {
        if (loadingPopup.isShow) {
            log("dismissLoading")
            // The popup closes 500 ms after this call, not immediately.
            loadingPopup.delayDismiss(500)
        }
    }

    fun dismissLoading(runnable: Runnable) {
        if (loadingPopup.isShow) {
            log("dismissLoading")
            // If the popup is not showing, the runnable is never run, so callers must not depend
            // on it for required work.
            loadingPopup.delayDismissWith(500, runnable)
        }
    }
}
