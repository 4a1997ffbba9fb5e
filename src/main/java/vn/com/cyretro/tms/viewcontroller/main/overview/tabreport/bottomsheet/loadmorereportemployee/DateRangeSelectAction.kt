/*
 * Consumer for the range chosen in FormDateDialog. It passes the range, the sheet's child fragment
 * manager and the task to TaskBusiness.processHasDelayTime. DueDateUpdateAction is the
 * continuation that stores and saves the range.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.bottomsheet.loadmorereportemployee

import vn.com.cyretro.tms.entity.RangeDateTimeEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ESelectDateType

class DateRangeSelectAction(
    private val sheet: LoadMoreTaskReportBottomSheet,
    private val entity: TaskDetailEntity
) : (RangeDateTimeEntity?, ESelectDateType) -> Unit {
    override fun invoke(p1: RangeDateTimeEntity?, p2: ESelectDateType) {
        onDateRangeSelected(p1, p2)
    }

    private fun onDateRangeSelected(rangeEntity: RangeDateTimeEntity?, type: ESelectDateType) {
        // The range may be null; it is passed unchanged both here and into the continuation.
        TaskBusiness.processHasDelayTime(
            rangeEntity,
            sheet.childFragmentManager,
            entity,
            DueDateUpdateAction(entity, rangeEntity, sheet)
        )
    }
}
