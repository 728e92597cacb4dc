/*
 * Builds a centered popup whose option rows are RadioButtons created in onCreate. The rows come
 * from the title, strings, text size and checked index that the chained setters stored, so those
 * setters must run before the popup is first shown. Clicking a row dismisses the popup and then
 * reports the row's index and text to the listener. With no listener set, a click only dismisses.
 */
package cn.elnedex.app.view

import android.content.Context
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import cn.elnedex.app.R

import com.lxj.xpopup.core.CenterPopupView

/**
 * 居中列表选择弹窗: a title over one row per option; the checked row shows as checked and a choice
 * closes the popup.
 */
class CustomCenterListPopup(context: Context) : CenterPopupView(context) {

    fun interface OnSelectListener {
        fun onSelect(position: Int, text: String?)
    }

    private var mTitle = ""
    private var mData: Array<String> = emptyArray()
    private var mTextSize = 15
    /**
     * -1 matches no index, so by default no row starts checked.
     */
    private var mCheckedPosition = -1
    private var mListener: OnSelectListener? = null

    override fun getImplLayoutId(): Int = R.layout.pop_center_list

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tv_title).text = mTitle
        val group = findViewById<RadioGroup>(R.id.rg_options)
        // 48 dp in pixels, e.g. 96 px at density 2; every row gets this fixed height.
        val rowHeight = (48 * resources.displayMetrics.density).toInt()
        mData.forEachIndexed { position, text ->
            val row = RadioButton(context)
            row.text = text
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize.toFloat())
            row.isChecked = position == mCheckedPosition
            row.setOnClickListener {
                dismiss()
                mListener?.onSelect(position, text)
            }
            group.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, rowHeight)
        }
    }

    fun setStringData(title: String, data: Array<String>): CustomCenterListPopup = apply {
        mTitle = title
        mData = data
    }

    fun setOptionTextSize(sp: Int): CustomCenterListPopup = apply { mTextSize = sp }

    /**
     * Also checks the row of a popup already built, so a reused popup shows the current choice.
     */
    fun setCheckedPosition(position: Int): CustomCenterListPopup = apply {
        // With no group found, or no row at that index, only this field changes and onCreate
        // applies it later.
        mCheckedPosition = position
        (findViewById<RadioGroup>(R.id.rg_options)?.getChildAt(position) as RadioButton?)?.isChecked = true
    }

    fun setOnSelectListener(listener: OnSelectListener): CustomCenterListPopup = apply { mListener = listener }
}
