/*
 * Keeps swipe-to-refresh enabled only while the watched NestedScrollView sits at its top, so a
 * downward pull mid-content scrolls instead of refreshing.
 */
package vn.com.cyretro.tms.customview.recyclerviews

import androidx.core.widget.NestedScrollView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class NestedScrollViewSwipeToRefresh(private val refreshLayout: SwipeRefreshLayout) :
    NestedScrollView.OnScrollChangeListener {
    companion object {
        /**
         * Direction value for checking whether the view can still scroll up.
         */
        private const val DIRECTION_UP = -1
    }

    override fun onScrollChange(
        v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int
    ) {
        // canScrollVertically(-1) is false only at the top edge.
        refreshLayout.isEnabled = !v.canScrollVertically(DIRECTION_UP)
    }
}
