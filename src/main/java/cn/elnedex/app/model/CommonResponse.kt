package cn.elnedex.app.model

/**
 * 接口返回的数据结构，code为1表示成功
 */
data class CommonResponse<T>(val code: Int, val msg: String, val data: T)
