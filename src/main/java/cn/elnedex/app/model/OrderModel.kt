/*
 * Serializable, mutable recharge record whose amount and time are strings, with only status an
 * Int.
 */
package cn.elnedex.app.model

import java.io.Serializable

data class OrderModel(
        var payment: String,// 支付方式
        var addtime: String,// 充值时间
        var amount: String,// 充值金额
        var status: Int// 充值状态
) : Serializable
