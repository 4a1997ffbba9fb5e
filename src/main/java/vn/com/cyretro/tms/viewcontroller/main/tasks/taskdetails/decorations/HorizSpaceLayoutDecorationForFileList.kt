package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.decorations

import android.content.Context
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import vn.com.cyretro.tms.R

class HorizSpaceLayoutDecorationForFileList(
    val context: Context,
    val spaceValue: Int = R.dimen.padding_layout
) : RecyclerView.ItemDecoration() {
    /**
     * Resolved once at construction.
     */
    var space: Int = context.resources.getDimensionPixelSize(spaceValue)

    /**
     * Half the space goes above and below each item. The first item gets the full space on its
     * left, the last the full space on its right, and the others a quarter on the right. With
     * 16px: 8 top/bottom, 4 between.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        outRect.top = space / 2
        outRect.bottom = space / 2

        // Thêm offset vào những item
        val position = parent.getChildAdapterPosition(view)
        if (position == 0) outRect.left = space // Chỉ thêm với item đầu list
        else {
            // With no adapter the count defaults to 1, so the last index is 0, which the
            // first-item branch already covers.
            if (position == (parent.adapter?.itemCount ?: 1) - 1) {
                outRect.right = space // Chỉ thêm với item cuối list
            } else {
                outRect.right = space /4 // Những item ở giữa
            }
        }
    }
}
