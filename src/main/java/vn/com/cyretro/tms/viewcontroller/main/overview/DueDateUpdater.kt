/*
 * Applies a chosen due-date range to the task, first on screen and then on the server.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview

import vn.com.cyretro.tms.entity.RangeDateTimeEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.model.TaskBusiness

class DueDateUpdater(
    private val entity: TaskDetailEntity,
    private val range: RangeDateTimeEntity?,
    private val fragment: OverviewFragment
) : (Any?) -> Unit {
    private fun updateDueDate(applied: Boolean) {
        // The range is written locally before the request, and DueDateUpdateCallback only toasts
        // on failure, so it stays even if the server rejects it.
        entity.timeRange = range
        fragment.listAdapter.notifyDataSetChanged()
        TaskBusiness.updateDueDate(
            taskDetail = entity,
            timeRange = range,
            callback = DueDateUpdateCallback(fragment)
        )
    }

    override fun invoke(p1: Any?) {
        // A null or non-Boolean argument throws here.
        updateDueDate(p1 as Boolean)
    }
}
