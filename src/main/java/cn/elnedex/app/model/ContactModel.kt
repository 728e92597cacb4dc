package cn.elnedex.app.model

/**
 * 设备通讯录
 */
data class ContactModel(
        var id: Int = 0,
        var name: String = "",
        var phones: MutableList<String> = mutableListOf(),
        var letter: String = "#"
)
