/*
 * Loads the next page when the sheet's list is scrolled to its end. On each scroll it adds the
 * visible child count to the first visible position and compares the sum with the item count. At
 * or past the end, and only while the sheet's loadmore flag is set, it clears the flag and
 * requests data.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.bottomsheet.loadmorereportemployee

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ScrollLoadListener(
    private val mLinearLayoutManager: LinearLayoutManager,
    private val sheet: LoadMoreTaskReportBottomSheet
) : RecyclerView.OnScrollListener() {
    private var visibleItemCount = 0
    private var totalItemCount = 0
    private var pastVisiblesItems = 0

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        visibleItemCount = mLinearLayoutManager.childCount
        totalItemCount = mLinearLayoutManager.itemCount
        pastVisiblesItems = mLinearLayoutManager.findFirstVisibleItemPosition()

        // For example, 3 visible rows starting at position 2 with 5 items give 5 >= 5, so the end
        // is reached. These items are project rows, not tasks.
        if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
            if (sheet.loadmore) {
                sheet.loadmore = false
                // Requests always use the first project in the list.
                sheet.listProject?.firstOrNull()?.let { sheet.getData(it) }

            }
        }
    }
}
