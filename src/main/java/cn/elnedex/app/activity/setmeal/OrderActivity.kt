/*
 * Shows a pull-to-refresh list of orders with paged loading. The first fetch is started from
 * doBusiness and repeated on each swipe. It requests the list without a page parameter, replaces
 * the adapter data and sets currentPage to 2. Scrolling to the end then calls onLoadMoreRequested,
 * which requests page currentPage with caching off and appends the results. Both paths update the
 * swipe spinner or the adapter's load-more footer, and an empty or null first result shows a
 * no-data view instead.
 */
package cn.elnedex.app.activity.setmeal

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.elnedex.app.R
import cn.elnedex.app.adapter.OrderAdapter
import cn.elnedex.app.base.BaseActivity
import cn.elnedex.app.callback.JsonCallback
import cn.elnedex.app.model.CommonResponse
import cn.elnedex.app.model.OrderModel

import com.chad.library.adapter.base.BaseQuickAdapter
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.Response

import kotlinx.android.synthetic.main.activity_recycler_view.*

class OrderActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    override fun getLayoutId(): Int {
        return R.layout.activity_recycler_view
    }

    // Next page number to request on load-more. It is reset to 2 after each successful refresh, so
    // once pages 1 and 2 are loaded it holds 3.
    private var currentPage: Int = 1

    private lateinit var mAdapter: OrderAdapter

    override fun initData(bundle: Bundle?) {
        // initView attaches mAdapter to the recycler view, so the lateinit field must be set
        // before initView runs.
        mAdapter = OrderAdapter(null)
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        tv_title.text = getString(R.string.title_order)
        ll_back.visibility = View.VISIBLE

        recycler_view.itemAnimator = DefaultItemAnimator()

        recycler_view.layoutManager = LinearLayoutManager(mActivity)

        recycler_view.adapter = mAdapter

        mAdapter.setOnLoadMoreListener(this, recycler_view)

        swipe_refresh_layout.setColorSchemeColors(
                android.graphics.Color.RED,
                android.graphics.Color.BLUE,
                android.graphics.Color.GREEN
        )
        swipe_refresh_layout.setOnRefreshListener(this)

        applyDebouncingClickListener(ll_back)
    }

    override fun doBusiness() {
        // The spinner is shown by hand because calling onRefresh directly does not start the swipe
        // animation.
        setRefreshing(true)
        onRefresh()
    }

    override fun onRefresh() {
        OkGo.get<CommonResponse<List<OrderModel>>>("https://app.example/api/order/list").execute(object : JsonCallback<CommonResponse<List<OrderModel>>>(this) {
            override fun onSuccess(response: Response<CommonResponse<List<OrderModel>>>) {
                super.onSuccess(response)
                val list: List<OrderModel>? = response.body().data
                if (list != null && !list.isEmpty()) {
                    mAdapter.setNewData(list)
                    // Turns off load-more when the first page does not fill the screen, so a short
                    // list does not at once request page 2.
                    mAdapter.disableLoadMoreIfNotFullPage()
                    // The first page is loaded, so paging continues with page 2
                    currentPage = 2
                } else {
                    showEmpty()
                }
            }

            // This runs after success or error, so the spinner is cleared in both cases.
            override fun onFinish() {
                mAdapter.removeAllFooterView()
                setRefreshing(false)
            }
        })
    }

    override fun onLoadMoreRequested() {
        OkGo.get<CommonResponse<List<OrderModel>>>("https://app.example/api/order/list").params("p", currentPage)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(object : JsonCallback<CommonResponse<List<OrderModel>>>(this) {
                    override fun onSuccess(response: Response<CommonResponse<List<OrderModel>>>) {
                        val list: List<OrderModel>? = response.body().data
                        if (list != null && !list.isEmpty()) {
                            // An empty or null page calls loadMoreEnd instead, which ends paging,
                            // and currentPage is not advanced.
                            mAdapter.loadMoreComplete()
                            currentPage++
                            mAdapter.addData(list)

                        } else {
                            mAdapter.loadMoreEnd()
                        }
                    }

                    // currentPage stays unchanged, so a retry from the failed footer asks for the
                    // same page again.
                    override fun onError(response: Response<CommonResponse<List<OrderModel>>>) {
                        mAdapter.loadMoreFail()
                    }
                })
    }

    private fun showEmpty() {
        // Rows are cleared so the empty view can show. The view is inflated against the recycler
        // view's parent for layout params, but it is not attached there.
        mAdapter.setNewData(null)
        val nodata: View = layoutInflater.inflate(R.layout.include_no_data, recycler_view.parent as ViewGroup, false)
        mAdapter.emptyView = nodata
    }

    private fun setRefreshing(refreshing: Boolean) {
        // Posted so the change runs on the UI thread after pending work such as the first layout.
        swipe_refresh_layout.post { swipe_refresh_layout.isRefreshing = refreshing }
    }
}
