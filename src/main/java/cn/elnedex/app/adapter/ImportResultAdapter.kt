/*
 * Renders import outcomes, where each row is a group of entries that share one status and shows a
 * summary line. Each entry is inflated as its own small view inside a FlowLayout. All entries in
 * the row get the row's status text and colour. Status 1 counts as success, and every other value
 * shows the failure text in orange. Only entries whose status is exactly 0 also show a failure
 * icon and open a dialog with that entry's reason when tapped.
 */
package cn.elnedex.app.adapter

import android.view.Gravity
import android.view.View
import android.widget.TextView
import cn.elnedex.app.R
import cn.elnedex.app.model.ImportResultModel
import cn.elnedex.app.view.ConfirmDialog
import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.nex3z.flowlayout.FlowLayout

class ImportResultAdapter(data: MutableList<ImportResultModel>?) : BaseQuickAdapter<ImportResultModel, BaseViewHolder>(R.layout.item_list_import_result, data) {

    private val TAG = javaClass.simpleName

    override fun convert(holder: BaseViewHolder, item: ImportResultModel) {
        val status = item.status
        val statusStr: String
        val colorResId: Int
        // The status, text and colour are computed once per row, outside the loop, because every
        // entry in item.list shares them.
        if (status == 1) {
            statusStr = mContext.getString(R.string.import_success)
            colorResId = R.color.colorPrimary
        } else {
            statusStr = mContext.getString(R.string.import_fail)
            colorResId = R.color.colorOrange
        }
        val flowLayout = holder.getView<FlowLayout>(R.id.fl_import_result)
        // A recycled holder still holds the previous row's entry views, so clearing first stops
        // entries from piling up across bindings.
        flowLayout.removeAllViews()
        for (element in item.list) {
            val view = mLayoutInflater.inflate(R.layout.item_import_result, null)
            val tvImportData = view.findViewById<TextView>(R.id.tv_import_data)
            tvImportData.text = element.data
            val tvStatus = view.findViewById<TextView>(R.id.tv_import_status)
            tvStatus.setTextColor(ColorUtils.getColor(colorResId))
            tvStatus.text = statusStr
            val ivStatus = view.findViewById<View>(R.id.iv_import_status)
            // The check is for 0 exactly: a status of 2 gets the failure text and colour but no
            // icon and no tap action.
            ivStatus.visibility = if(status == 0) View.VISIBLE else View.GONE
            if (status == 0) {
                // The listener captures this loop's element, so each tapped entry shows its own
                // reason. The dialog's button only dismisses it.
                view.setOnClickListener {
                    ConfirmDialog(mContext, ConfirmDialog.OnClickListener {
                        it.dismiss()
                    })
                        .setTitle("失败原因")
                        .setContent(element.reason)
                        .setContentGravity(Gravity.CENTER_HORIZONTAL)
                        .show()
                }
            }
            flowLayout.addView(view)
        }
        // The summary joins the group's count with the status text chosen above.
        holder
            .setText(R.id.tv_result, "${item.count} 条资源$statusStr")
    }
}
