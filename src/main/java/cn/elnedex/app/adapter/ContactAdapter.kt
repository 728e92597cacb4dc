/*
 * Binds contacts to rows that show a coloured initial badge, the name and the first phone number.
 * getPositionForSection finds the first row whose index letter matches a given character.
 */
package cn.elnedex.app.adapter

import cn.elnedex.app.R
import cn.elnedex.app.model.ContactModel
import com.allen.library.SuperButton
import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ContactAdapter(data: MutableList<ContactModel>?) : BaseQuickAdapter<ContactModel, BaseViewHolder>(R.layout.item_list_contacts, data) {

    private val TAG = javaClass.simpleName

    override fun convert(holder: BaseViewHolder, item: ContactModel) {
        // The fallback keeps the name non-empty, so the substring(0, 1) below always has a
        // character to take.
        val name = if (item.name.isNotEmpty()) item.name else "未知"
        // Badge colour cycles through four shades by row position, not by contact: position 0
        // gives 0 % 4 + 1 = 1 (colorSurname1), and position 5 gives 2 (colorSurname2).
        val colorResId = when((holder.layoutPosition % 4) + 1) {
            2 -> R.color.colorSurname2
            3 -> R.color.colorSurname3
            4 -> R.color.colorSurname4
            else -> R.color.colorSurname1
        }
        holder.getView<SuperButton>(R.id.btn_surname)
            .setShapeSolidColor(ColorUtils.getColor(colorResId))
            .setUseShape()
        // phones[0] requires each contact to have at least one phone; an empty list throws here.
        holder
            .setText(R.id.btn_surname, name.substring(0, 1))
            .setText(R.id.tv_name, name)
            .setText(R.id.tv_phone, item.phones[0])
    }

    /**
     * Scans linearly and returns the index of the first item whose letter starts with section
     * after upper-casing. Because only the item side is upper-cased, a lower-case section never
     * matches. Returns -1 when nothing matches or the data is empty.
     */
    fun getPositionForSection(section: Char) : Int {
        if (data != null && data.size > 0) {
            for (i in 0 until itemCount) {
                if (Character.toUpperCase(data[i].letter[0]) == section) {
                    return i
                }
            }
        }
        return -1
    }
}
