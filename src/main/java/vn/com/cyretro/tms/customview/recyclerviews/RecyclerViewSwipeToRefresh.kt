package vn.com.cyretro.tms.customview.recyclerviews

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * Allows pull-to-refresh only while the list is at its top, so swiping down inside a scrolled
 * list scrolls instead of refreshing.
 */
class RecyclerViewSwipeToRefresh(private val refreshLayout: SwipeRefreshLayout) :
    RecyclerView.OnScrollListener() {
    companion object {
        /**
         * Direction value for checking whether the view can still scroll up.
         */
        private const val DIRECTION_UP = -1
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        refreshLayout.isEnabled = !recyclerView.canScrollVertically(DIRECTION_UP)
    }
}
