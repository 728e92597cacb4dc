/*
 * Defines the lifecycle used by every fragment: initData runs in onCreate, the layout is inflated
 * in onCreateView, and initView and possibly doBusiness run in onActivityCreated. Inside a pager
 * with lazy loading, doBusiness waits for the first setUserVisibleHint(true) once the view exists.
 * The flags mIsInPager, mIsVisibleToUser, mIsBusinessDone and mRootView carry that state between
 * the callbacks. onDestroyView resets them so a rebuilt view loads its data again.
 */
package cn.elnedex.app.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.ClickUtils
import com.orhanobut.logger.Logger

/**
 * Desc: 抽象基类Fragment
 */
abstract class BaseFragment : Fragment(),IBaseView {

    lateinit var mActivity: AppCompatActivity
    lateinit var mInflater: LayoutInflater
    var mTitle: String? = null
    /**
     * This becomes true only once setUserVisibleHint is called, which marks the fragment as being
     * hosted in a pager.
     */
    private var mIsInPager = false
    private var mIsVisibleToUser = false
    /**
     * Guards doBusiness so it runs at most once per created view.
     */
    private var mIsBusinessDone = false
    private var mRootView: View? = null

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        log("setUserVisibleHint: $isVisibleToUser")
        super.setUserVisibleHint(isVisibleToUser)
        mIsInPager = true
        mIsVisibleToUser = isVisibleToUser
        // A visible hint that arrives before the view exists is only recorded here.
        // onActivityCreated then sees mIsVisibleToUser and runs doBusiness.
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
        // The host must be an AppCompatActivity, or this cast throws during attach.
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
        // The layout is inflated with no parent, so its root layout_* attributes are not resolved
        // against the container.
        return mRootView!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        log("onViewCreated")
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        log("onActivityCreated")
        super.onActivityCreated(savedInstanceState)
        // 初始化view
        initView(savedInstanceState, mRootView)
        // doBusiness runs now if the fragment is outside a pager, not lazy, or already visible.
        // For example, a hidden pager page (in pager, lazy, not visible) waits for
        // setUserVisibleHint(true).
        if (!mIsInPager || !isLazy() || mIsVisibleToUser) {
            mIsBusinessDone = true
            doBusiness()
        }
    }

    override fun onDestroyView() {
        log("onDestroyView")
        super.onDestroyView()
        // Clearing these flags means a recreated view loads again, and inside a pager it waits for
        // a fresh visible hint.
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
    open fun isLazy(): Boolean {
        // A subclass overrides this with false to load as soon as its view is ready, even on a
        // hidden pager page.
        return true
    }

    /**
     * 获得布局文件id
     * @return 布局文件id
     */
    abstract fun getLayoutId(): Int

    /**
     * Every debounced click goes to onDebouncingClick, and no view gets built-in back handling
     * here.
     */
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
    fun log(msg: String) {
        // The message is prefixed with mTitle, which prints as null when no title was set.
        Logger.t(javaClass.simpleName).d("[$mTitle]:$msg")
    }
}
