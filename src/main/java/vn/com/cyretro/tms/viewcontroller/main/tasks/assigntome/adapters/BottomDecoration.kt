package vn.com.cyretro.tms.viewcontroller.main.tasks.assigntome.adapters

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import vn.com.cyretro.tms.R

/**
 * Leaves room under the last row of a list so that it can scroll clear of a bar laid over the
 * bottom of the screen.
 */
class BottomDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val bottomSpace = context.resources.getDimensionPixelOffset(R.dimen._50sdp)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        if (position != RecyclerView.NO_POSITION && position == count - 1) {
            outRect.bottom = bottomSpace
        }
    }
}
