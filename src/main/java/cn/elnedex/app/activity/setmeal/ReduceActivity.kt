/*
 * Shows the user's fee consumption records from the bill endpoint as a paged list with
 * pull-to-refresh. onRefresh loads the first page, replaces the list and sets currentPage to 2.
 * Each later load-more call sends currentPage as p, appends the result and advances the page only
 * after a non-empty reply. Items have no click action here.
 */
package cn.elnedex.app.activity.setmeal

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.elnedex.app.R
import cn.elnedex.app.adapter.ReduceAdapter
import cn.elnedex.app.base.BaseActivity
import cn.elnedex.app.callback.JsonCallback
import cn.elnedex.app.model.CommonResponse
import cn.elnedex.app.model.CallModel

import com.chad.library.adapter.base.BaseQuickAdapter
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.Response

import kotlinx.android.synthetic.main.activity_recycler_view.*

// 费用消耗记录页面
class ReduceActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener,
                       BaseQuickAdapter.RequestLoadMoreListener {

    // 数据适配器
    private lateinit var mAdapter: ReduceAdapter

    // 当前页码
    private var currentPage: Int = 1

    override fun getLayoutId(): Int = R.layout.activity_recycler_view

    override fun initData(bundle: Bundle?) {
        // Created with no data and filled later by the request callbacks. initView and doBusiness
        // use this lateinit field, so this must run before them.
        mAdapter = ReduceAdapter(null)
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        // 设置标题
        tv_title.text = getString(R.string.title_reduce)

        // 显示返回按钮
        ll_back.visibility = View.VISIBLE

        // 设置recyclerView的动画
        recycler_view.itemAnimator = DefaultItemAnimator()
        // 设置recyclerView数据适配器
        recycler_view.layoutManager = LinearLayoutManager(mActivity)
        recycler_view.adapter = mAdapter
        // 设置recycler_view加载更多监听
        mAdapter.setOnLoadMoreListener(this, recycler_view)

        // 设置SwipeRefreshLayout的加载颜色
        swipe_refresh_layout.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN)
        // 设置SwipeRefreshLayout的监听器
        swipe_refresh_layout.setOnRefreshListener(this)

        // 点击事件
        applyDebouncingClickListener(ll_back)
    }

    // The spinner is turned on by hand because calling onRefresh directly does not start the
    // SwipeRefreshLayout animation.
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

        // This refresh request carries no p parameter, so the list is rebuilt from the server's
        // default page.
        val getRequest = OkGo.get<CommonResponse<List<CallModel>>>("https://app.example/api/user/bill")
        getRequest.execute(object: JsonCallback<CommonResponse<List<CallModel>>>(this) {
            override fun onSuccess(response: Response<CommonResponse<List<CallModel>>>) {
                super.onSuccess(response)

                val resultList = response.body().data
                // An empty reply shows the no-data view in place of any rows from the previous
                // refresh.
                if (resultList.isNullOrEmpty()) {
                    showEmpty()
                } else {
                    mAdapter.setNewData(resultList)
                    // Stops a first page that does not fill the screen from triggering load-more
                    // straight away.
                    mAdapter.disableLoadMoreIfNotFullPage()
                    // After page 1 is loaded, the next page to request is 2.
                    currentPage = 2
                }
            }

            // Runs whether the request succeeded or failed, so the refresh spinner never stays on.
            override fun onFinish() {
                mAdapter.removeAllFooterView() //移除底部视图
                setRefreshing(false) //关闭swipe_refresh_layout
            }
        })

    }
    /**
     * RecyclerView监听RequestLoadMoreListener接口
     */
    override fun onLoadMoreRequested() {

        // Worked example: with currentPage 3, this sends p=3. On a non-empty reply currentPage
        // becomes 4, and an empty reply marks the list as complete.
        OkGo.get<CommonResponse<List<CallModel>>>("https://app.example/api/user/bill")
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

                // The page number stays unchanged here, so a retry asks for the same page.
                override fun onError(response: Response<CommonResponse<List<CallModel>>>) {
                    mAdapter.loadMoreFail()
                }
            })
    }

    /**
     * 数据为空时，显示空数据页面
     */
    private fun showEmpty() {
        // The data is cleared first because the adapter shows its empty view only when it holds no
        // items.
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
        // The change is posted to the view's queue, so the spinner state applies even before the
        // first layout pass.
        swipe_refresh_layout.post {
            swipe_refresh_layout.isRefreshing = refreshing
        }
    }

}
