package vn.com.cyretro.tms.customview.recyclerviews

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Calls onLoadMore with the next page number when the list is scrolled near its end, unless a
 * load is running (loading) or the last page has come (isLastPage).
 */
abstract class ExtRecyclerViewEndlessScrollListener(private val layoutManager: RecyclerView.LayoutManager) :
    RecyclerView.OnScrollListener() {

    /** How many rows may remain below the last visible one before the next page is asked for. */
    private var visibleThreshold = 5
    private var currentPage = 0
    var loading = false
    var isLastPage = false

    init {
        if (layoutManager is GridLayoutManager) {
            visibleThreshold *= layoutManager.spanCount
        } else if (layoutManager is StaggeredGridLayoutManager) {
            visibleThreshold *= layoutManager.spanCount
        }
    }

    private fun getLastVisibleItemPosition(): Int {
        return when (layoutManager) {
            is StaggeredGridLayoutManager -> layoutManager.findLastVisibleItemPositions(null).maxOrNull() ?: 0
            is LinearLayoutManager -> layoutManager.findLastVisibleItemPosition()
            else -> 0
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Only a scroll towards the end can reach a new page.
        if (dx <= 0 && dy <= 0) return
        if (loading || isLastPage) return
        val totalItemCount = layoutManager.itemCount
        if (getLastVisibleItemPosition() + visibleThreshold >= totalItemCount) {
            currentPage++
            loading = true
            onLoadMore(currentPage)
        }
    }

    /** Starts paging again from the first page. */
    fun resetState() {
        currentPage = 0
        loading = false
        isLastPage = false
    }

    abstract fun onLoadMore(page: Int)
}
