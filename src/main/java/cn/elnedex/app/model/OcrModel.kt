package cn.elnedex.app.model

/**
 * 电话号码OCR model
 */
data class OcrModel(
        val count: Int,
        val list: ArrayList<String>
)
