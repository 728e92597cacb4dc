/*
 * Binds plan choices as a single-selection list, marking the row at mCheckedPos as selected. The
 * row shows the name, price, remark and a struck-through retail price. The same index backs the
 * two getters that report the chosen plan's id and name. Changing mCheckedPos does not redraw
 * anything, so rows must be rebound for the selection to show.
 */
package cn.elnedex.app.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.elnedex.app.R
import cn.elnedex.app.model.SetmealModel
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SetmealAdapter(data: MutableList<SetmealModel>?) : BaseQuickAdapter<SetmealModel, BaseViewHolder>(R.layout.item_list_setmeal, data) {

    /**
     * Defaults to 0, so the first plan starts selected. The getters index data with this value, so
     * it must be within range, and an empty list throws.
     */
    var mCheckedPos = 0

    private val TAG = javaClass.simpleName

    override fun convert(holder: BaseViewHolder, item: SetmealModel) {
        // Selection is decided per bind by comparing positions, so a stale row keeps its old look
        // until it is rebound.
        val checked = (holder.adapterPosition == mCheckedPos)
        val clSetmeal = holder.getView<ConstraintLayout>(R.id.cl_setmeal)
        clSetmeal.isSelected = checked
        val ivChecked = holder.getView<ImageView>(R.id.iv_setmeal_checked)
        ivChecked.visibility = if(checked) View.VISIBLE else View.GONE
        // The retail price is rendered with a strikethrough span, replacing the view's text on
        // each bind.
        SpanUtils.with(holder.getView<TextView>(R.id.tv_retail_price))
            .append("原价￥${item.retail}")
            .setStrikethrough().create()
        holder
            .setText(R.id.tv_setmeal_name, item.name)
            .setText(R.id.tv_price, "${item.price}元")
            .setText(R.id.tv_setmeal_remark, item.remark)
    }

    /**
     * Both getters read the item at mCheckedPos directly and do not check the bounds.
     */
    fun getCheckedSetmealId() : Int = data[mCheckedPos].id
    fun getCheckedSetmealName() : String = data[mCheckedPos].name
}
