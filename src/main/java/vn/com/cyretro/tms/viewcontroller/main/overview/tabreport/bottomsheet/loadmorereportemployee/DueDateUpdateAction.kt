/*
 * Continuation given to processHasDelayTime. It stores the chosen range on the task, redraws the
 * list and then saves the range with TaskBusiness.updateDueDate. UpdateDueDateCallback only
 * reports errors.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.bottomsheet.loadmorereportemployee

import vn.com.cyretro.tms.entity.RangeDateTimeEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.model.TaskBusiness

class DueDateUpdateAction(
    private val entity: TaskDetailEntity,
    private val rangeEntity: RangeDateTimeEntity?,
    private val sheet: LoadMoreTaskReportBottomSheet
) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        applyTimeRange(p1)
    }

    private fun applyTimeRange(applied: Boolean) {
        // The range is applied and drawn before the request, without waiting for the server.
        entity.timeRange = rangeEntity
        sheet.adapter.notifyDataSetChanged()
        TaskBusiness.updateDueDate(
            entity,
            rangeEntity,
            UpdateDueDateCallback(sheet)
        )
    }
}
