/*
 * Binds each SourceModel to an item_list_source row, turning the integer category and call_status
 * codes into a label and colour, showing a placeholder when the name or company is empty, and
 * formatting addtime as a date. The payload overload of onBindViewHolder gives a partial refresh
 * path. A SourceModel passed as the first payload replaces the stored row and is bound again
 * through convert, while an empty payload list falls back to the full bind.
 */
package cn.elnedex.app.adapter

import androidx.recyclerview.widget.RecyclerView

import cn.elnedex.app.R
import cn.elnedex.app.model.SourceModel
import cn.elnedex.app.utils.DateUtils

import com.allen.library.SuperButton
import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Desc: 意向客户列表适配器
 */
class SourceAdapter(data: MutableList<SourceModel>?) :
    BaseQuickAdapter<SourceModel, BaseViewHolder>(R.layout.item_list_source, data) {
    private val TAG = javaClass.simpleName

    override fun convert(helper: BaseViewHolder, item: SourceModel) {

        // An empty name or company is replaced by the same fixed placeholder, so the label never
        // ends with nothing after it.
        val nameStr = if (item.contact_name.isNotEmpty()) item.contact_name else "未知"
        val companyStr = if (item.contact_company.isNotEmpty()) item.contact_company else "未知"

        var category = R.string.source_category1 //意向客户分类文本信息
        var categoryColor = R.color.colorBlue //意向客户分类颜色
        // Only category 2 switches to the second label and orange. Every other value, including 0
        // or unknown codes, keeps category 1 in blue.
        if (item.category == 2) {
            category = R.string.source_category2
            categoryColor = R.color.colorOrange
        }
        val categoryButton = helper.getView<SuperButton>(R.id.btn_source_category)
        categoryButton.setShapeSolidColor(ColorUtils.getColor(categoryColor)).setUseShape()
        categoryButton.text = mContext.getString(category)

        var callStatus = R.string.status_nocall //意向客户拨打状态信息
        var callStatusColor = R.color.colorOrange //意向客户拨打状态颜色

        // Only call_status 2 counts as called and is shown in gray. Any other value shows the
        // not-called text in orange.
        if (item.call_status == 2) {
            callStatus = R.string.status_called
            callStatusColor = R.color.colorGray9
        }
        // addtime is treated as seconds and multiplied by 1000L into Long milliseconds, so a value
        // such as 1,600,000,000 becomes 1,600,000,000,000 without overflowing Int.
        helper.setText(R.id.tv_source_tel, item.contact_tel)
                .setText(R.id.tv_source_name,mContext.getString(R.string.label_source_name) + nameStr)
                .setText(R.id.tv_source_company,mContext.getString(R.string.label_source_company) + companyStr)
                .setText(R.id.tv_source_addtime,mContext.getString(R.string.label_source_date) +
                    DateUtils.timestampToString(item.addtime * 1000L, "MM-dd HH:mm"))
                .setText(R.id.tv_call_status, callStatus)
                .setTextColor(R.id.tv_call_status, ColorUtils.getColor(callStatusColor))

    }

    /**
     * This is used when a caller passes a payload, for example notifyItemChanged(position,
     * newModel), so the row is rebound in place instead of fully.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            // Only the first payload is read, and it must be a SourceModel or the cast throws. It
            // is written into mData first, so later full binds and scrolling show the new data.
            val item = payloads[0] as SourceModel
            mData[position] = item
            convert(holder, item)
        }
    }

}
