/*
 * In getItemOffsets it reserves a band above each row whose letter differs from the previous
 * row's; in onDraw it paints a grey bar with that letter into the band. Both ask isFirstOfLetter
 * with the row's adapter position, so the offset and the drawing stay in step.
 */
package cn.elnedex.app.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cn.elnedex.app.R
import cn.elnedex.app.model.ContactModel

/**
 * Draws a letter header above the first contact of each letter. It reads the list it was given at
 * draw time, so that list must be the one the adapter shows.
 */
class TitleItemDecoration(context: Context, private val mList: List<ContactModel>) :
    RecyclerView.ItemDecoration() {

    private val mDensity = context.resources.displayMetrics.density
    /**
     * Band height of 28 dp, e.g. 84 px at density 3; onDraw fills exactly this space above the
     * row.
     */
    private val mHeight = (28 * mDensity).toInt()
    private val mBgPaint = Paint().apply { color = ContextCompat.getColor(context, R.color.colorGrayF3) }
    private val mTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.colorGray9)
        textSize = 14 * mDensity
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val top = if (isFirstOfLetter(parent.getChildAdapterPosition(view))) mHeight else 0
        outRect.set(0, top, 0, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (isFirstOfLetter(position)) {
                val bottom = child.top.toFloat()
                c.drawRect(parent.paddingLeft.toFloat(), bottom - mHeight,
                    (parent.width - parent.paddingRight).toFloat(), bottom, mBgPaint)
                // Centers the text vertically in the band. With mHeight 56 and ascent + descent =
                // -19, the baseline sits 18.5 px above the row's top.
                val baseline = bottom - (mHeight + mTextPaint.ascent() + mTextPaint.descent()) / 2
                c.drawText(mList[position].letter, parent.paddingLeft + 16 * mDensity, baseline, mTextPaint)
            }
        }
    }

    /**
     * False for positions outside the list, such as -1 for a view being removed. For letters A, A,
     * B it is true at 0 and 2.
     */
    private fun isFirstOfLetter(position: Int): Boolean =
        position in mList.indices && (position == 0 || mList[position].letter != mList[position - 1].letter)
}
