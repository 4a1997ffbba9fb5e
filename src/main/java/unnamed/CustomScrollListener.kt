package unnamed

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Asks for the next page when the list is scrolled to within visibleThreshold rows of its end.
 * The action runs once per page: setting the action again (after the page came, or with a retry
 * action after a failure) arms it anew, and null stops paging.
 */
class CustomScrollListener(private val visibleThreshold: Int) : RecyclerView.OnScrollListener() {

    private var loadMoreAction: (() -> Unit)? = null
    private var isLoading = false

    fun setLoadMoreAction(action: (() -> Unit)?) {
        loadMoreAction = action
        isLoading = false
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        if (dy <= 0 || isLoading) return
        val action = loadMoreAction ?: return
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val lastVisible = layoutManager.findLastVisibleItemPosition()
        if (lastVisible + visibleThreshold >= layoutManager.itemCount) {
            isLoading = true
            action()
        }
    }
}
