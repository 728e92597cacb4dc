/*
 * Binds call records to rows of the reduce list, showing number, start time and duration in the
 * same way as the recording list.
 */
package cn.elnedex.app.adapter

import cn.elnedex.app.R
import cn.elnedex.app.model.CallModel
import cn.elnedex.app.utils.DateUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ReduceAdapter(data: MutableList<CallModel>?) : BaseQuickAdapter<CallModel, BaseViewHolder>(R.layout.item_list_reduce, data) {

    private val TAG = javaClass.simpleName

    override fun convert(holder: BaseViewHolder, item: CallModel) {
        // starttime is scaled by 1000 before formatting, and duration is widened to Long for the
        // formatter.
        holder
            .setText(R.id.tv_tel, item.tel)
            .setText(R.id.tv_date, DateUtils.timestampToString(item.starttime.toLong() * 1000L, DateUtils.YYYY_MM_DD_HH_MM_SS))
            .setText(R.id.tv_duration, DateUtils.formatDuration(item.duration.toLong()))
    }
}
