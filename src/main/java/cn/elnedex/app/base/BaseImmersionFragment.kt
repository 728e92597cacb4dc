/*
 * Applies the same lazy-loading lifecycle as the plain base fragment and adds status bar handling
 * through SimpleImmersionFragment. After the view is created it looks up the views with ids
 * status_bar_view and toolbar and uses them to keep content clear of the status bar.
 * initImmersionBar configures the bar colours and keyboard behaviour. doBusiness runs once per
 * view, either in onActivityCreated or on the first visible hint once the view exists.
 * onDestroyView clears those flags so a rebuilt view loads again.
 */
package cn.elnedex.app.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import cn.elnedex.app.R

import com.blankj.utilcode.util.ClickUtils
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.components.SimpleImmersionFragment
import com.orhanobut.logger.Logger

/**
 * Desc: 抽象基类Fragment
 */
abstract class BaseImmersionFragment : SimpleImmersionFragment(), IBaseView {

    lateinit var mActivity: AppCompatActivity
    lateinit var mInflater: LayoutInflater
    var mTitle: String? = null
    private var mIsInPager = false
    private var mIsVisibleToUser = false
    private var mIsBusinessDone = false
    private var mRootView: View? = null
    /**
     * Found in onViewCreated by the fixed id toolbar. It is null when the layout has no such view.
     */
    var toolbar: Toolbar? = null
    /**
     * Found by the fixed id status_bar_view. When present, it is used in place of toolbar padding.
     */
    var statusBarView: View? = null
    var statusBarColor = R.color.colorWhite

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        log("setUserVisibleHint: $isVisibleToUser")
        super.setUserVisibleHint(isVisibleToUser)
        mIsInPager = true
        mIsVisibleToUser = isVisibleToUser
        // A hint that arrives before onCreateView is only stored. onActivityCreated acts on it
        // once the view exists.
        if (isLazy() && !mIsBusinessDone && isVisibleToUser && mRootView != null) {
            mIsBusinessDone = true
            doBusiness()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        log("onHiddenChanged: $hidden")
        super.onHiddenChanged(hidden)
    }

    override fun onAttach(context: Context) {
        log("onAttach")
        super.onAttach(context)
        // The host must be an AppCompatActivity, or this cast throws.
        mActivity = context as AppCompatActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        log("onCreate")
        super.onCreate(savedInstanceState)
        initData(arguments)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        log("onCreateView")
        super.onCreateView(inflater, container, savedInstanceState)
        mInflater = inflater
        // 获得布局view
        mRootView = inflater.inflate(getLayoutId(), null)
        // The root is inflated without a parent, so its root layout_* attributes are not applied
        // from the container.
        return mRootView!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        log("onViewCreated")
        super.onViewCreated(view, savedInstanceState)
        //用于设置沉浸状态栏填充部分的view
        statusBarView = view.findViewById(R.id.status_bar_view)
        //设置 toolbar 在布局中id 必须为 toolbar，如需自定义，请自行设置padding
        toolbar = view.findViewById(R.id.toolbar)
        // This must run after both lookups above, because it reads statusBarView and toolbar.
        fitsLayoutOverlap()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        log("onActivityCreated")
        super.onActivityCreated(savedInstanceState)
        // 初始化view
        initView(savedInstanceState, mRootView)
        // Outside a pager, or when already visible, data loads here; a hidden lazy pager page
        // waits for setUserVisibleHint(true).
        if (!mIsInPager || !isLazy() || mIsVisibleToUser) {
            mIsBusinessDone = true
            doBusiness()
        }
    }

    override fun onDestroyView() {
        log("onDestroyView")
        super.onDestroyView()
        // Reset so a recreated view runs doBusiness again after its next visible hint.
        mIsVisibleToUser = false
        mIsBusinessDone = false
        mRootView = null
    }

    override fun onDestroy() {
        log("onDestroy")
        super.onDestroy()
    }

    /**
     * Fragment是否懒加载
     * 默认为true
     */
    fun isLazy() : Boolean{
        // This is not open, so subclasses cannot turn off lazy loading, and hidden pager pages
        // always wait to become visible.
        return true
    }

    /**
     * 获得布局文件id
     * @return 布局文件id
     */
    abstract fun getLayoutId(): Int

    private val mClickListener = View.OnClickListener { onDebouncingClick(it) }

    /**
     * 设置防抖点击事件监听
     */
    fun applyDebouncingClickListener(vararg views: View?) {
        ClickUtils.applyGlobalDebouncing(views, mClickListener)
    }

    /**
     * Log输出
     */
    fun log(msg: String?) {
        // Uses Logger's default tag and puts the class name and title in the message instead, and
        // a null msg prints as null.
        Logger.d(javaClass.simpleName + "[" + mTitle + "]:" + msg)
    }

    //需要设置沉浸式状态栏的 toolbar
    private fun fitsLayoutOverlap() {
        // Copying the mutable property into a local val lets the null check smart-cast it.
        val statusBarView = this.statusBarView
        // A dedicated status bar view takes priority, and only without one is the toolbar padded
        // as a title bar.
        if (null != statusBarView) {
            ImmersionBar.setStatusBarView(this, statusBarView)
        } else {
            ImmersionBar.setTitleBar(this, toolbar)
        }
    }

    override fun initImmersionBar() {
        // keyboardEnable(true) lets the layout adjust when the soft keyboard opens, and the dark
        // status bar font keeps text readable on light bars.
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .autoStatusBarDarkModeEnable(true, 0.2f)
            .navigationBarColor(R.color.colorWhite)
            .navigationBarDarkIcon(true)
            .keyboardEnable(true)
            .init()
    }

    /**
     * Returning true makes SimpleImmersionFragment apply initImmersionBar for this fragment.
     */
    override fun immersionBarEnabled(): Boolean {
        return true
    }
}
