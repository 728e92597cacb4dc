/*
 * Serializable, immutable call statistics for one uid: total and valid counts, total duration and
 * daytime.
 */
package cn.elnedex.app.model

import java.io.Serializable

data class CallCountModel(
        val uid: Int,
        val mobile: String,
        val alias: String,
        val total: Int,   //总数
        val valid: Int,   //有效数
        val duration: Int,   //总时长
        val daytime: String  //时间
) : Serializable
