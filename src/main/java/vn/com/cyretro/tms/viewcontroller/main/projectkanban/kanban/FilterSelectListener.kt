/*
 * Saves a chosen filter in three places, in this order: the fragment's selectFilter, its
 * per-project cache list and the stored preference. It then updates the label and reloads the
 * board.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.kanban

import androidx.appcompat.widget.AppCompatTextView

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.kanban.CacheFilterKanban
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.list.bottomsheet.EFilterList

/**
 * Takes the task filter picked for the board: it is kept per project under
 * CACHE_FILTER_KANBAN_TASK, shown on the filter label and the board reloads with it.
 */
class FilterSelectListener(private val fragment: KanBanFragment) : (EFilterList) -> Unit {
    override fun invoke(filter: EFilterList) {
        try {
            fragment.selectFilter = filter
            // The cache holds at most one entry per project. This code updates an existing entry
            // or adds a new one.
            val cached = fragment.listProject.firstOrNull { it.projectID == fragment.project.projectID }
            if (cached != null) {
                cached.filter = filter
            } else {
                fragment.listProject.add(CacheFilterKanban(fragment.project.projectID, filter))
            }
            // The whole list is written out as JSON each time, so the filters saved for other
            // projects stay stored as well.
            AppPreferences.setString(
                "CACHE_FILTER_KANBAN_TASK",
                MISACommon.convertObjectToJson(fragment.listProject)
            )
            fragment.requireView().findViewById<AppCompatTextView>(R.id.tvFilter).text =
                filter.getTitle(fragment.mActivity)
            fragment.getData(true)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
}
