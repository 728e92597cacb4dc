package cn.elnedex.app.model

/**
 * 接口返回了表示失败的code
 */
class ErrCodeException(val code: Int, msg: String) : Exception(msg)
