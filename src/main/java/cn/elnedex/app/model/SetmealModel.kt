/*
 * Serializable record of id, name, price, retail, minutes and remark, all text except id.
 */
package cn.elnedex.app.model

import java.io.Serializable

data class SetmealModel(
    var id: Int,
    var name: String,
    var price: String,
    var retail: String,
    var minutes: String,
    var remark: String
) : Serializable
