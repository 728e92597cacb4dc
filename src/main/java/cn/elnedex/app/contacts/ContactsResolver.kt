package cn.elnedex.app.contacts

import android.content.Context
import android.os.Handler
import android.provider.ContactsContract.CommonDataKinds.Phone

import cn.elnedex.app.interfaces.IResolver
import cn.elnedex.app.model.ContactModel

import net.sourceforge.pinyin4j.PinyinHelper

import kotlin.concurrent.thread

/**
 * Reads the phone's contacts off the main thread and sends them, sorted by letter with "#" last,
 * to the handler as message 100001.
 */
class ContactsResolver(private val context: Context, private val handler: Handler) : IResolver {

    override fun readData() {
        thread {
            val contacts = LinkedHashMap<Int, ContactModel>()
            context.contentResolver.query(
                Phone.CONTENT_URI,
                arrayOf(Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER),
                null, null, null
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    val id = cursor.getInt(0)
                    val contact = contacts.getOrPut(id) {
                        val name = cursor.getString(1) ?: ""
                        ContactModel(id, name, mutableListOf(), letterOf(name))
                    }
                    cursor.getString(2)?.let { contact.phones.add(it) }
                }
            }
            val list = contacts.values.sortedWith(compareBy({ it.letter == "#" }, { it.letter }))
            handler.obtainMessage(100001, list).sendToTarget()
        }
    }

    private fun letterOf(name: String): String {
        val first = name.firstOrNull() ?: return "#"
        val c = PinyinHelper.toHanyuPinyinStringArray(first)?.firstOrNull()?.firstOrNull() ?: first
        val upper = c.uppercaseChar()
        return if (upper in 'A'..'Z') upper.toString() else "#"
    }
}
