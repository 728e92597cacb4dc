package cn.elnedex.app.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {
    const val YYYY_MM_DD = "yyyy-MM-dd"
    const val YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss"

    fun timestampToString(ms: Long, pattern: String): String {
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(ms))
    }

    /**
     * 时长，如 05:09、1:02:03
     */
    fun formatDuration(seconds: Long): String {
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        return if (h > 0) String.format("%d:%02d:%02d", h, m, s) else String.format("%02d:%02d", m, s)
    }

    /**
     * 当前时间戳（秒）
     */
    fun currentTimestamp(): Long = System.currentTimeMillis() / 1000
}
