/*
 * Shows a pull-to-refresh, load-more list of source records fetched from the network, plus an
 * empty-state guide and an add flow. Refresh downloads the list without a page parameter and sets
 * currentPage to 2; each load-more asks for currentPage and increments it only when items come
 * back. Adding opens a popup that starts either manual entry or a single-image picker, and the
 * picked image is passed to the import screen. EventBus registration spans initData to onDestroy
 * so that an event with id 2 can trigger a refresh.
 */
package cn.elnedex.app.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.elnedex.app.R
import cn.elnedex.app.activity.source.AddSourceActivity
import cn.elnedex.app.activity.source.ImportSourceActivity
import cn.elnedex.app.adapter.SourceAdapter
import cn.elnedex.app.base.PermissionFragment
import cn.elnedex.app.callback.JsonCallback
import cn.elnedex.app.event.EventBusData
import cn.elnedex.app.model.CommonResponse
import cn.elnedex.app.model.SourceModel
import cn.elnedex.app.utils.ImagePickerLoader
import cn.elnedex.app.view.AddSourcePopup
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lxj.xpopup.XPopup
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.fragment_source.view.*
import kotlinx.android.synthetic.main.include_empty_source.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 资料列表界面
 *
 */
class SourceFragment : PermissionFragment(), SwipeRefreshLayout.OnRefreshListener,
    BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Next page number for load-more. Refresh sends no page and then sets this to 2, so the first
     * load-more asks for p=2.
     */
    private var currentPage = 1
    private lateinit var mAdapter: SourceAdapter
    private lateinit var mImagePicker: ImagePicker

    override fun getLayoutId(): Int {
        return R.layout.fragment_source
    }

    override fun initData(bundle: Bundle?) {
        mTitle = getString(R.string.tab_source)
        mAdapter = SourceAdapter(null)
        // Tapping a row stores that row's contact_tel in number before callNumber is invoked, so
        // the call uses the tapped item.
        mAdapter.setOnItemClickListener { _, _, position ->
            number = mAdapter.data[position].contact_tel
            this.callNumber()
        }
        //注册eventbus
        EventBus.getDefault().register(this)
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        requireView().tv_title.text = mTitle
        requireView().tv_action.visibility = View.VISIBLE
        requireView().recycler_view.itemAnimator = DefaultItemAnimator()
        requireView().recycler_view.layoutManager = LinearLayoutManager(mActivity)
        requireView().recycler_view.adapter = mAdapter
        // Binding to the recycler view lets the adapter call onLoadMoreRequested when the list is
        // scrolled to its end.
        mAdapter.setOnLoadMoreListener(this, requireView().recycler_view)
        requireView().swipe_refresh_layout.setColorSchemeColors(
            Color.RED,
            Color.BLUE,
            Color.GREEN
        )
        requireView().swipe_refresh_layout.setOnRefreshListener(this)
        //防抖点击
        applyDebouncingClickListener(requireView().tv_action)
    }

    /**
     * The spinner is turned on before the request; onFinish in onRefresh turns it off again.
     */
    override fun doBusiness() {
        setRefreshing(true)
        onRefresh()
    }

    /**
     * The title action and the empty view's button share this path; the button's listener is
     * attached in showGuide.
     */
    override fun onDebouncingClick(view: View?) {
        when (view?.id) {
            R.id.tv_action, R.id.btn_add_source -> {
                addSource()
            }
        }
    }

    //刷新列表
    override fun onRefresh() {
        // FIRST_CACHE_THEN_REQUEST delivers a cached copy through onCacheSuccess and then the
        // network copy through onSuccess, so the list may be filled twice per refresh.
        OkGo.get<CommonResponse<List<SourceModel>>>("https://www.app.example/api/source/index")
            .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
            .execute(object : JsonCallback<CommonResponse<List<SourceModel>>>(mActivity) {
                override fun onSuccess(response: Response<CommonResponse<List<SourceModel>>>) {
                    super.onSuccess(response)
                    val data = response.body().data
                    if (!data.isNullOrEmpty()) {
                        mAdapter.setNewData(data)
                        //数据不满一页时关闭加载更多
                        mAdapter.disableLoadMoreIfNotFullPage()
                        // After a refresh the list holds the unpaged result, so paging continues
                        // from 2.
                        currentPage = 2
                    } else {
                        // A null or empty list switches to the guide view instead of keeping old
                        // rows.
                        showGuide()
                    }
                }

                override fun onCacheSuccess(response: Response<CommonResponse<List<SourceModel>>>) {
                    onSuccess(response)
                }

                // Runs after success or error, so the spinner always stops and any footer is
                // cleared.
                override fun onFinish() {
                    //结束刷新
                    mAdapter.removeAllFooterView()
                    setRefreshing(false)
                }
            })
    }

    //加载更多
    override fun onLoadMoreRequested() {
        // NO_CACHE keeps paging on the network, so stale pages are not appended.
        OkGo.get<CommonResponse<List<SourceModel>>>("https://www.app.example/api/source/index")
            .params("p", currentPage)
            .cacheMode(CacheMode.NO_CACHE)
            .execute(object : JsonCallback<CommonResponse<List<SourceModel>>>(mActivity) {
                override fun onSuccess(response: Response<CommonResponse<List<SourceModel>>>) {
                    val data = response.body().data
                    if (!data.isNullOrEmpty()) {
                        //完成加载
                        mAdapter.loadMoreComplete()
                        // For example, after p=2 returns items the next load-more asks for p=3; an
                        // empty page ends loading without changing the counter.
                        currentPage++
                        //追加数据
                        mAdapter.addData(data)
                    } else {
                        //完成加载并没有更多数据
                        mAdapter.loadMoreEnd()
                    }
                }

                // currentPage is left as is, so a retry asks for the same page again.
                override fun onError(response: Response<CommonResponse<List<SourceModel>>>) {
                    //加载失败
                    mAdapter.loadMoreFail()
                }
            })
    }

    //添加资料
    private fun addSource() {
        // Popup position 1 opens manual entry; any other position starts image import.
        XPopup.Builder(mActivity).asCustom(AddSourcePopup(mActivity).setOnSelectListener { position ->
            //手动添加
            if (position == 1) {
                ActivityUtils.startActivity(AddSourceActivity::class.java)
            } else {
                //从图片导入
                initImagePicker()
            }
        }).show()
    }

    //空视图
    private fun showGuide() {
        // The data is cleared first so that the adapter actually displays the empty view set
        // below.
        mAdapter.setNewData(null)
        val emptyView: View = mInflater.inflate(
            R.layout.include_empty_source,
            requireView().recycler_view.parent as ViewGroup,
            false
        )
        // This button has id btn_add_source, which onDebouncingClick routes to addSource.
        applyDebouncingClickListener(emptyView.btn_add_source)
        mAdapter.emptyView = emptyView
    }

    //刷新数据
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun refreshList(refreshEvent: EventBusData) {
        //刷新列表
        when (refreshEvent.eventId) {
            // Only eventId 2 refreshes; POSTING runs this on the poster's thread, and the request
            // itself is asynchronous.
            2 -> onRefresh()
            else -> {}
        }
    }

    //设置下拉控件刷新状态
    private fun setRefreshing(refreshing: Boolean) {
        // Posting to the view's queue applies the state after the current layout pass rather than
        // immediately.
        requireView().swipe_refresh_layout.post {
            requireView().swipe_refresh_layout.isRefreshing = refreshing
        }
    }

    //初始化图片选择器
    private fun initImagePicker() {
        // The picker singleton is reconfigured before every launch: camera shown, no crop, single
        // selection.
        mImagePicker = ImagePicker.getInstance()
        //设置图片加载器
        mImagePicker.imageLoader = ImagePickerLoader()
        //显示拍照按钮
        mImagePicker.isShowCamera = true
        //不裁剪
        mImagePicker.isCrop = false
        //单选
        mImagePicker.isMultiMode = false
        // Request code 100 is the one checked in onActivityResult.
        ActivityUtils.startActivityForResult(this, ImageGridActivity::class.java, 100)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //1004为图片选择器返回选中结果
        if (resultCode == 1004 && data != null && requestCode == 100) {
            // Single selection means only the first item is used; the list is read from the
            // picker's result extra.
            val images =
                data.getSerializableExtra("extra_result_items") as ArrayList<ImageItem>
            val srcUri = images[0].uri
            log(srcUri.toString())
            //跳转导入
            ImportSourceActivity.run(mActivity, srcUri)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        //解除注册
        EventBus.getDefault().unregister(this)
    }

    companion object {
        /**
         * Creates the fragment with no arguments; all state is built in initData.
         */
        @JvmStatic
        fun newInstance(): SourceFragment {
            return SourceFragment()
        }
    }
}
