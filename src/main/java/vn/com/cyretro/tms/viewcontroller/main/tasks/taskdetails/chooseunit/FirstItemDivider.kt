/*
 * Puts one divider under the row at adapter position 0. getItemOffsets reserves room below that
 * row, and onDraw paints the drawable there, spanning the list's width inside its padding.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.chooseunit

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the divider once, under the first row of the list (the row that leads the level shown).
 */
class FirstItemDivider(private val divider: Drawable) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        if (parent.getChildAdapterPosition(view) == 0) {
            // A drawable with no intrinsic height reports -1, which becomes 0 here, so no gap is
            // reserved.
            outRect.bottom = divider.intrinsicHeight.coerceAtLeast(0)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // Only the first adapter row gets the divider; while that row is scrolled out of view,
            // nothing is drawn.
            if (parent.getChildAdapterPosition(child) != 0) continue
            val params = child.layoutParams as RecyclerView.LayoutParams
            val top = child.bottom + params.bottomMargin
            // At least 1 px is drawn, so a drawable without a height still shows as a hairline
            // over the top of the next row.
            val bottom = top + divider.intrinsicHeight.coerceAtLeast(1)
            divider.setBounds(parent.paddingLeft, top, parent.width - parent.paddingRight, bottom)
            divider.draw(c)
        }
    }
}
