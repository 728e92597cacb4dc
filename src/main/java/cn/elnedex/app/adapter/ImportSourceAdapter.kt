/*
 * Binds editable import-source rows whose four EditTexts write what the user types back into the
 * row's SourceModel. The rows also show a category label and register delete and category clicks
 * for the host's child-click handling. Each EditText keeps its current TextWatcher in its tag, so
 * a rebind removes the old watcher before adding a new one. Without that step, several watchers
 * would write into different items. The payload overload of onBindViewHolder stores a replacement
 * item from the first payload and rebinds the row with it.
 */
package cn.elnedex.app.adapter

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import cn.elnedex.app.R
import cn.elnedex.app.model.SourceModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ImportSourceAdapter(data: MutableList<SourceModel>?) : BaseQuickAdapter<SourceModel, BaseViewHolder>(R.layout.item_list_import_source, data) {

    private val TAG = javaClass.simpleName

    override fun convert(holder: BaseViewHolder, item: SourceModel) {
        // The array order fixes the index used in afterTextChanged: 0 tel, 1 name, 2 company, 3
        // remark. Reordering one without the other writes fields into the wrong property.
        val editViews = arrayOf(
            holder.getView<EditText>(R.id.edit_contact_tel),
            holder.getView<EditText>(R.id.edit_contact_name),
            holder.getView<EditText>(R.id.edit_contact_company),
            holder.getView<EditText>(R.id.edit_source_remark))
        for ((index, view) in editViews.withIndex()) {
            // Drop the watcher left on this recycled view by an earlier binding
            val textWatcher = view.tag
            // Only a tag that is a TextWatcher is removed; a null tag or any other object is left
            // on the view and ignored.
            if (textWatcher != null && textWatcher is TextWatcher) {
                view.removeTextChangedListener(textWatcher)
            }
            val newTextWatcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
                // The watcher writes into the item captured at bind time, then stores it at the
                // holder's current adapter position. That way a row that moved after binding still
                // updates its own slot.
                override fun afterTextChanged(s: Editable) {
                    when (index) {
                        0 -> item.contact_tel = s.toString()
                        1 -> item.contact_name = s.toString()
                        2 -> item.contact_company = s.toString()
                        3 -> item.remark = s.toString()
                    }
                    data[holder.adapterPosition] = item
                }
            }
            // The watcher is attached before the setText calls below, so those calls fire it and
            // write each shown value back into the item.
            view.addTextChangedListener(newTextWatcher)
            view.tag = newTextWatcher
        }
        val category = item.category
        // Category 2 shows the second label, and any other value shows the first.
        val categoryStr = if(category == 2) mContext.getString(R.string.source_category2) else mContext.getString(R.string.source_category1)
        holder
            .setText(R.id.edit_contact_tel, item.contact_tel)
            .setText(R.id.edit_contact_name, item.contact_name)
            .setText(R.id.edit_contact_company, item.contact_company)
            .setText(R.id.tv_category_name, categoryStr)
            .setText(R.id.edit_source_remark, item.remark)
            .addOnClickListener(R.id.iv_del)
            .addOnClickListener(R.id.rl_category)
    }

    /**
     * Same payload handling as the other adapters: only the first payload is used, it must be a
     * SourceModel, and it replaces the stored item before rebinding.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            val item = payloads[0] as SourceModel
            data[position] = item
            convert(holder, item)
        }
    }
}
