/*
 * Binds grouped call records to list rows, showing a title with an optional repeat count, a
 * location line, a short date and a duration. When a payload is present, the payload overload of
 * onBindViewHolder takes its first entry as a replacement record. It stores that record at the
 * row's index in data and rebinds the row through convert.
 */
package cn.elnedex.app.adapter

import cn.elnedex.app.R
import cn.elnedex.app.realm.CallGroupRealm
import cn.elnedex.app.utils.DateUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CallGroupAdapter(data: MutableList<CallGroupRealm>?) : BaseQuickAdapter<CallGroupRealm, BaseViewHolder>(R.layout.item_list_callgroup, data) {

    private val TAG = javaClass.simpleName

    override fun convert(holder: BaseViewHolder, item: CallGroupRealm) {
        // The count suffix appears only for repeated calls: count 3 gives " (3)", and count 1 or 0
        // gives "".
        val countStr = if (item.count > 1) " (${item.count})" else ""
        var name : String
        var location = if (!item.location.isNullOrEmpty()) item.location else "归属地未知"
        // With a name present, the number moves to the location line as "number | location".
        // Without a name, the number becomes the title and the location line shows only the
        // location or its fixed fallback.
        if (!item.name.isNullOrEmpty()) {
            name = item.name
            location = item.number + " | " + location
        } else {
            name = item.number
        }
        // The date is scaled by 1000 before formatting, so a stored value of 60 is passed on as
        // 60000.
        holder
            .setText(R.id.tv_name, name + countStr)
            .setText(R.id.tv_location, location)
            .setText(R.id.tv_date, DateUtils.timestampToString(item.date * 1000L, "MM-dd HH:mm"))
            .setText(R.id.tv_duration, DateUtils.formatDuration(item.duration))
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            // Only the first payload is used, and it must be a CallGroupRealm; any other payload
            // type throws ClassCastException.
            val item = payloads[0] as CallGroupRealm
            data[position] = item
            convert(holder, item)
        }
    }
}
