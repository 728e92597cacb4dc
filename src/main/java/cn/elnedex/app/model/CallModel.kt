/*
 * Serializable, mutable call record whose four fields, including duration, are all strings.
 */
package cn.elnedex.app.model

import java.io.Serializable

data class CallModel(
        var tel: String,
        var starttime: String,// 接听时间
        var duration: String,// 通话时长
        var recording: String
) : Serializable
