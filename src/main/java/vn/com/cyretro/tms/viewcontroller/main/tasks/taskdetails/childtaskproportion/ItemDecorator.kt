package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.childtaskproportion

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves a gap after each segment of the weight bar. The adapters size a segment as its share of
 * the width less [GAP_PX], so the segments and gaps fill the bar exactly.
 */
class ItemDecorator(private val context: Context) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, GAP_PX, 0)
    }

    companion object {
        const val GAP_PX = 2
    }
}
