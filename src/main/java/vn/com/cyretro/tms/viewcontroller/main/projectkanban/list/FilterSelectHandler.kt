/*
 * Applies a filter chosen from the list's filter sheet: stores it on the fragment, caches it,
 * updates the tvFilter label and reloads the data, in that order.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.list

import androidx.appcompat.widget.AppCompatTextView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.list.bottomsheet.EFilterList

class FilterSelectHandler(private val fragment: ListFragment) : (EFilterList) -> Unit {
    override fun invoke(it: EFilterList) {
        fragment.selectFilter = it
        fragment.saveCacheFilter()
        // If the fragment has no context, the label text is set to null.
        fragment.requireView().findViewById<AppCompatTextView>(R.id.tvFilter).text = fragment.context?.let { fragment.selectFilter.getTitle(it) }
        fragment.getData()
    }
}
