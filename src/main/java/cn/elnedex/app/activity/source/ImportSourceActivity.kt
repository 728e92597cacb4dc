package cn.elnedex.app.activity.source

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import cn.elnedex.app.R
import cn.elnedex.app.adapter.ImportSourceAdapter
import cn.elnedex.app.base.BaseActivity
import cn.elnedex.app.callback.DialogCallback
import cn.elnedex.app.model.CommonResponse
import cn.elnedex.app.model.ImportResultModel
import cn.elnedex.app.model.OcrModel
import cn.elnedex.app.model.SourceModel
import cn.elnedex.app.view.CustomCenterListPopup

import com.blankj.utilcode.util.GsonUtils
import com.lxj.xpopup.XPopup
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response

import es.dmoral.toasty.Toasty

import kotlinx.android.synthetic.main.activity_import_source.*

import java.io.File

/**
 * 从图片导入: the picked photo goes to the server's OCR, each number found becomes an editable row,
 * and saving sends the rows to the server's import.
 */
class ImportSourceActivity : BaseActivity() {

    private lateinit var mAdapter: ImportSourceAdapter
    private lateinit var mUri: Uri

    override fun getLayoutId(): Int = R.layout.activity_import_source

    override fun initData(bundle: Bundle?) {
        mUri = bundle?.getParcelable(Args.URI)!!
        mAdapter = ImportSourceAdapter(null)
        mAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.iv_del -> {
                    mAdapter.data.removeAt(position)
                    mAdapter.notifyDataSetChanged()
                }
                R.id.rl_category -> showCategoryPopup(position)
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        recycler_view.itemAnimator = DefaultItemAnimator()
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = mAdapter
        applyDebouncingClickListener(ll_back, btn_save)
    }

    override fun doBusiness() {
        // The picked photo is a content Uri: its bytes are copied to a cache file for the upload.
        val file = File(cacheDir, "ocr.jpg")
        contentResolver.openInputStream(mUri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        OkGo.post<CommonResponse<OcrModel>>("https://www.sample-host.example/api/source/ocr")
            .params("image", file)
            .execute(object : DialogCallback<CommonResponse<OcrModel>>(this) {
                override fun onSuccess(response: Response<CommonResponse<OcrModel>>) {
                    super.onSuccess(response)
                    val numbers = response.body().data.list
                    if (numbers.isEmpty()) {
                        Toasty.warning(this@ImportSourceActivity, "图片中没有识别到电话号码").show()
                    } else {
                        mAdapter.setNewData(numbers.map { SourceModel(0, it, "", "", 0, 1, 0, "") })
                    }
                }
            })
    }

    override fun onDebouncingClick(view: View?) {
        when (view?.id) {
            R.id.ll_back -> finish()
            R.id.btn_save -> save()
        }
    }

    private fun showCategoryPopup(position: Int) {
        val item = mAdapter.data[position]
        val categoryNames = arrayOf(getString(R.string.source_category1), getString(R.string.source_category2))
        XPopup.Builder(this).asCustom(
            CustomCenterListPopup(this)
                .setStringData("请选择" + getString(R.string.source_category), categoryNames)
                .setCheckedPosition(item.category - 1)
                .setOnSelectListener { i, _ ->
                    // Row i is category code i + 1, as in AddSourceActivity.
                    item.category = i + 1
                    mAdapter.notifyItemChanged(position)
                }
        ).show()
    }

    private fun save() {
        if (mAdapter.data.isEmpty()) {
            Toasty.warning(this, "没有可导入的号码").show()
            return
        }
        OkGo.post<CommonResponse<List<ImportResultModel>>>("https://www.sample-host.example/api/source/import")
            .params("data", GsonUtils.toJson(mAdapter.data))
            .execute(object : DialogCallback<CommonResponse<List<ImportResultModel>>>(this) {
                override fun onSuccess(response: Response<CommonResponse<List<ImportResultModel>>>) {
                    super.onSuccess(response)
                    ImportResultActivity.run(this@ImportSourceActivity, response.body().data)
                    finish()
                }
            })
    }

    companion object {

        fun run(context: Context, uri: Uri) {
            val intent = Intent(context, ImportSourceActivity::class.java)
            intent.putExtra(Args.URI, uri)
            context.startActivity(intent)
        }

        private object Args {
            const val URI = "uri"
        }
    }
}
