/*
 * Opens the date-range picker for a task's end date after an EditEndDate permission check; the
 * sheet's item listener reaches it through getHasEditPermission. The FormDateDialog is given the
 * task and its current timeRange. The range the user picks goes to DateRangeSelectAction, which
 * leads on to DueDateUpdateAction and the server update. Without permission only a toast appears.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.bottomsheet.loadmorereportemployee

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.viewcontroller.main.dialogs.FormDateDialog

class ChangeEndDateAction(
    private val entity: TaskDetailEntity,
    private val sheet: LoadMoreTaskReportBottomSheet
) : () -> Unit {
    override fun invoke() {
        checkEditEndDatePermission()
    }

    private fun checkEditEndDatePermission() {
        if (MISACommon.hasTaskPermissionV2(
                entity,
                TaskPermissionEnum.EditEndDate,
                sheet.context
            )
        ) {
            val formDateDialog =
                FormDateDialog().setTaskDetail(entity)
                    .setCurrentTimeSelected(entity.timeRange)
                    .setConsumer(
                        DateRangeSelectAction(
                            sheet,
                            entity
                        )
                    )

            // The consumer is set in the builder chain before show, so the picked range has a
            // receiver from the start.
            formDateDialog.show(sheet.childFragmentManager)
        } else {
            sheet.showToastError(sheet.getString(R.string.no_permission))
        }
    }
}
