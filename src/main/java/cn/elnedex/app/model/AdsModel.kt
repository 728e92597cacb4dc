/*
 * Immutable data holder pairing an image address with a URL string.
 */
package cn.elnedex.app.model

data class AdsModel(
        val img: String,//图片地址
        val url: String,
)
