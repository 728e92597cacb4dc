/*
 * Binds payment orders to rows that show the add time, payment method, amount in yuan and a
 * coloured status. The status is chosen from the order's numeric status code.
 */
package cn.elnedex.app.adapter

import cn.elnedex.app.R
import cn.elnedex.app.model.OrderModel
import cn.elnedex.app.utils.DateUtils
import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class OrderAdapter(data: MutableList<OrderModel>?) : BaseQuickAdapter<OrderModel, BaseViewHolder>(R.layout.item_list_order, data) {

    private val TAG = javaClass.simpleName

    override fun convert(holder: BaseViewHolder, item: OrderModel) {
        // addtime is scaled by 1000 before formatting, so a value of 5 is passed on as 5000.
        val date = DateUtils.timestampToString(item.addtime.toLong() * 1000L, DateUtils.YYYY_MM_DD_HH_MM_SS)
        val status: Int
        val textColor: Int
        // Status 1 maps to success in the primary colour, and 2 maps to failure in red. Any other
        // code, including 0 or an unknown value, shows the waiting text in blue.
        when(item.status) {
            1 -> {
                status = R.string.pay_status_success
                textColor = R.color.colorPrimary
            }
            2 -> {
                status = R.string.pay_status_fail
                textColor = R.color.colorRed
            }
            else -> {
                status = R.string.pay_status_wait
                textColor = R.color.colorBlue2
            }
        }
        // setText gets a string resource id for the status. ColorUtils resolves the colour id into
        // an actual colour before it is applied.
        holder
            .setText(R.id.tv_date, date)
            .setText(R.id.tv_payment, "支付方式：" + item.payment)
            .setText(R.id.tv_amount, item.amount.toString() + "元")
            .setText(R.id.tv_status, status)
            .setTextColor(R.id.tv_status, ColorUtils.getColor(textColor))
    }
}
