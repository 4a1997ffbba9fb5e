/*
 * Callbacks a view implements to receive a search response or show an empty state.
 */
package vn.com.cyretro.tms.viewcontroller.main.searchs.quicksearch

import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.search.SearchResponse

interface IQuickSearchView : IBaseView {
    fun getDataSuccess(response: SearchResponse)

    /**
     * Calling without an argument defaults to true, which switches the view into its no-data
     * state.
     */
    fun setViewNoData(isNoData: Boolean = true)
}
