package cn.elnedex.app.model

/**
 * Every field, the timestamp included, is held as a String.
 */
data class WxPayModel(val appId: String,
                      val partnerId: String,
                      val prepayId: String,
                      val nonceStr: String,
                      val timestamp: String,
                      val packageValue: String,
                      val sign: String)
