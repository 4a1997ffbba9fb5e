package vn.com.cyretro.tms.customview.recyclerviews

import android.content.Context
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A vertical LinearLayoutManager that survives the "inconsistency detected" crash RecyclerView
 * throws when the adapter's list changes under a layout pass; the pass is skipped and logged.
 */
class LayoutManagerTryCatch(context: Context?) : LinearLayoutManager(context) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Log.e("LayoutManagerTryCatch", "Inconsistent adapter data during layout", e)
        }
    }
}
