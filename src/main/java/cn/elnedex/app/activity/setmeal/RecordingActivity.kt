/*
 * Shows a paged list of call records with pull-to-refresh and plays a record's audio in an
 * external app when its item is tapped. doBusiness starts the first load through onRefresh, which
 * replaces the list and sets currentPage to 2. Reaching the list's end calls onLoadMoreRequested,
 * which appends the page named by currentPage and then advances it. Both paths share mAdapter and
 * currentPage.
 */
package cn.elnedex.app.activity.setmeal

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.elnedex.app.R
import cn.elnedex.app.adapter.RecordingAdapter
import cn.elnedex.app.base.BaseActivity
import cn.elnedex.app.callback.JsonCallback
import cn.elnedex.app.model.CallModel
import cn.elnedex.app.model.CommonResponse

import com.chad.library.adapter.base.BaseQuickAdapter
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.Response

import kotlinx.android.synthetic.main.activity_recycler_view.*

// 通话录音列表页面
class RecordingActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener,
                          BaseQuickAdapter.RequestLoadMoreListener {

    // 数据适配器
    private lateinit var mAdapter: RecordingAdapter

    // 当前页码
    private var currentPage: Int = 1

    override fun getLayoutId(): Int = R.layout.activity_recycler_view

    override fun initData(bundle: Bundle?) {
        // The adapter starts with no data. initView and the request callbacks read this lateinit
        // field, so it must be created here before they run.
        mAdapter = RecordingAdapter(null)

        // 点击有录音的条目时，调用外部播放器播放录音
        mAdapter.setOnItemClickListener { _, _, position ->
            val listItem = mAdapter.getItem(position) as CallModel

            // Items whose recording is null or empty are ignored, so tapping them does nothing.
            if (listItem.recording?.isNotEmpty() == true) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(Uri.parse(listItem.recording),"audio/*")
                startActivity(intent)
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        // 设置标题
        tv_title.text = getString(R.string.title_recording)

        // 显示返回按钮
        ll_back.visibility = View.VISIBLE

        // 设置recyclerView的动画
        recycler_view.itemAnimator = DefaultItemAnimator()
        // 设置recyclerView数据适配器
        recycler_view.layoutManager = LinearLayoutManager(mActivity)
        recycler_view.adapter = mAdapter
        // 设置recyclerView加载更多监听
        mAdapter.setOnLoadMoreListener(this, recycler_view)

        // 设置SwipeRefreshLayout的加载颜色
        swipe_refresh_layout.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN)
        // 设置SwipeRefreshLayout的监听器
        swipe_refresh_layout.setOnRefreshListener(this)

        // 点击事件
        applyDebouncingClickListener(ll_back)
    }

    // Calling onRefresh directly does not show the SwipeRefreshLayout spinner, so it is switched
    // on by hand first.
    override fun doBusiness() {
        // 设置刷新状态
        setRefreshing(true)
        // 开始数据请求
        onRefresh()
    }

    /**
     * SwipeRefreshLayout监听onRefresh接口
     */
    override fun onRefresh() {

        // Unlike onLoadMoreRequested, this request sends no p parameter and sets no cache mode.
        val getRequest = OkGo.get<CommonResponse<List<CallModel>>>("https://app.example/api/audio/list")
        getRequest.execute(object: JsonCallback<CommonResponse<List<CallModel>>>(this) {
            override fun onSuccess(response: Response<CommonResponse<List<CallModel>>>) {
                super.onSuccess(response)

                val resultList = response.body().data
                // A null or empty list clears the adapter and shows the no-data view, and
                // currentPage is left as it was.
                if (resultList.isNullOrEmpty()) {
                    showEmpty()
                } else {
                    mAdapter.setNewData(resultList)
                    // Turns load-more off when the first page does not fill the screen, so a short
                    // list does not trigger a load-more call at once.
                    mAdapter.disableLoadMoreIfNotFullPage()
                    currentPage = 2
                }
            }

            // OkGo calls onFinish after both success and failure, so the spinner is cleared even
            // when the request fails.
            override fun onFinish() {
                mAdapter.removeAllFooterView() //移除底部视图
                setRefreshing(false) //关闭SwipeRefreshLayout
            }
        })

    }
    /**
     * RecyclerView监听RequestLoadMoreListener接口
     */
    override fun onLoadMoreRequested() {

        // Worked example: after a refresh currentPage is 2, so this requests p=2. A non-empty
        // reply raises it to 3, and an empty reply calls loadMoreEnd, which stops further
        // requests.
        OkGo.get<CommonResponse<List<CallModel>>>("https://app.example/api/audio/list")
            .params("p", currentPage)
            .cacheMode(CacheMode.NO_CACHE)
            .execute(object: JsonCallback<CommonResponse<List<CallModel>>>(this) {
                override fun onSuccess(response: Response<CommonResponse<List<CallModel>>>) {
                    val resultList = response.body().data
                    if (resultList.isNullOrEmpty()) {
                        mAdapter.loadMoreEnd()      //数据全部加载完毕
                    } else {
                        mAdapter.loadMoreComplete() //成功获取更多数据
                        currentPage++
                        mAdapter.addData(resultList)
                    }
                }

                // currentPage is not advanced on failure, so a later retry asks for the same page
                // again.
                override fun onError(response: Response<CommonResponse<List<CallModel>>>) {
                    mAdapter.loadMoreFail()
                }
            })
    }

    /**
     * 数据为空时，显示空数据页面
     */
    private fun showEmpty() {
        // The adapter shows the empty view only while it has no items, so the data is cleared
        // first. The parent supplies layout parameters without attaching the view.
        mAdapter.setNewData( null )
        val emptyView = layoutInflater.inflate(
            R.layout.include_no_data, recycler_view.parent as ViewGroup, false)
        mAdapter.setEmptyView(emptyView)
    }

    /**
     * 设置刷新状态
     * @param refreshing 是否刷新
     */
    private fun setRefreshing(refreshing: Boolean) {
        // Posting delays the change until the view's message queue runs, so it also takes effect
        // when called before the first layout, as doBusiness does.
        swipe_refresh_layout.post {
            swipe_refresh_layout.isRefreshing = refreshing
        }
    }

}
