/*
 * Shows a list of import results handed over by another screen. run() stores the list as a
 * Serializable extra under Args.PARAM, and initData reads it back under the same key. doBusiness
 * then fills the adapter, or shows a no-data view when the list is null or empty. Leaving by the
 * back button view or the system back key posts EventBus event 2 to refresh the source list, but
 * only when the first result's status is 1.
 */
package cn.elnedex.app.activity.source

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import cn.elnedex.app.R
import cn.elnedex.app.adapter.ImportResultAdapter
import cn.elnedex.app.base.BaseActivity
import cn.elnedex.app.event.EventBusData
import cn.elnedex.app.model.ImportResultModel

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_import_result.*

import org.greenrobot.eventbus.EventBus

class ImportResultActivity : BaseActivity() {

    private lateinit var mAdapter: ImportResultAdapter
    private var mResult: List<ImportResultModel>? = null

    override fun getLayoutId(): Int = R.layout.activity_import_result

    override fun initData(bundle: Bundle?) {
        mResult = bundle?.getSerializable(Args.PARAM) as List<ImportResultModel>
        // The adapter starts without data and must be assigned here, because initView attaches it
        // to the RecyclerView.
        mAdapter = ImportResultAdapter(null)
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        tv_title.text = getString(R.string.title_import_result)
        ll_back.visibility = View.VISIBLE

        recycler_view.itemAnimator = DefaultItemAnimator()
        recycler_view.layoutManager = LinearLayoutManager(mActivity)
        recycler_view.adapter = mAdapter

        applyDebouncingClickListener(ll_back)
    }

    override fun doBusiness() {
        // For a null or empty list, the no-data layout is inflated against the RecyclerView's
        // parent for its layout params without being attached, then handed to the adapter as its
        // empty view.
        if (mResult == null || mResult!!.isEmpty()) {
            val parent = recycler_view.parent as ViewGroup
            val view: View = layoutInflater.inflate(R.layout.include_no_data, parent, false)
            mAdapter.setEmptyView(view)
        } else {
            mAdapter.setNewData(mResult)
        }
    }


    override fun onDebouncingClick(view: View?) {
        when (view?.id) {
            R.id.ll_back -> {
                refreshSourceList()
                finish()
            }
        }
    }

    private fun refreshSourceList() {
        if (mResult == null || mResult!!.isEmpty()){
            return
        }
        // Only the element at index 0 decides whether to refresh. A list whose first status is 1
        // posts the event even if later entries have other statuses.
        if (mResult!![0].status == 1) {
            // 2: refresh the source list
            EventBus.getDefault().post(EventBusData(2))
        }

    }

    override fun onBackPressed() {
        super.onBackPressed()
        // super.onBackPressed runs first, yet the refresh event is still posted afterwards.
        refreshSourceList()
    }

    companion object {

        fun run(context: Context, result: List<ImportResultModel>) {
            val intent = Intent(context, ImportResultActivity::class.java)
            // The list is cast to Serializable, so a list implementation that is not Serializable
            // throws ClassCastException here.
            intent.putExtra(Args.PARAM, result as Serializable)
            context.startActivity(intent)
        }

        private object Args {
            const val PARAM = "import_result"
        }

    }
}
