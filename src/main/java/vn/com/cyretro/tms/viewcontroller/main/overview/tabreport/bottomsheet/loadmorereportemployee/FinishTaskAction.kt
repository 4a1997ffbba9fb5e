/*
 * Finishes a task from the sheet's done button after a FinishTask permission check. When allowed,
 * it calls TaskBusiness.checkImplementWhenDoneTask with NoImplementDialogAction as its consumer.
 * It then calls TaskBusiness.doneTask with DoneTaskCallback; both calls are made in this order in
 * the same pass. Without permission a toast is shown.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.bottomsheet.loadmorereportemployee

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.model.TaskBusiness

class FinishTaskAction(
    private val entity: TaskDetailEntity,
    private val sheet: LoadMoreTaskReportBottomSheet
) : () -> Unit {
    override fun invoke() {
        checkFinishTaskPermission()
    }

    private fun checkFinishTaskPermission() {
        if (MISACommon.hasTaskPermissionV2(
                entity,
                TaskPermissionEnum.FinishTask,
                sheet.context
            )
        ) {
            // requireContext throws if the sheet is detached; this runs from the sheet's own item
            // listener.
            TaskBusiness.checkImplementWhenDoneTask(
                sheet.requireContext(),
                entity,
                NoImplementDialogAction(sheet, entity)
            )
            TaskBusiness.doneTask(
                entity,
                callback = DoneTaskCallback(sheet)
            )
        } else {
            sheet.showToastError(sheet.getString(R.string.no_permission))
        }
    }


}
