/*
 * Serializable import result: a status, a count, and ResultItem entries, each pairing a data
 * string with a reason.
 */
package cn.elnedex.app.model

import java.io.Serializable

/**
 * 导入结果
 */
data class ImportResultModel(
        val status: Int,
        val count: Int,
        val list: ArrayList<ResultItem>
) : Serializable {
    data class ResultItem(
            val data: String,
            val reason: String
    ) : Serializable
}
