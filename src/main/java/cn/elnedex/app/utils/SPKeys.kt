package cn.elnedex.app.utils

/**
 * 本地存储的key，以name存入SPStaticUtils
 */
enum class SPKeys {
    USER, CALL_TYPE, QINIU_TOKEN, QINIU_TOKEN_EXPIRES, SIP_INFO, CALL_NUMBER
}
