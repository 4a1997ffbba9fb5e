/*
 * Handles a change-assignee tap; the sheet's item listener passes it to
 * TaskBusiness.getHasEditPermission. It also checks the EditAssignee task permission. If allowed,
 * the presenter loads the task's detail and ImplementSelectAction opens the chooser with it;
 * otherwise a no-permission toast is shown.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.bottomsheet.loadmorereportemployee

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

class ChangeAssigneeAction(
    private val entity: TaskDetailEntity,
    private val sheet: LoadMoreTaskReportBottomSheet
) : () -> Unit {
    override fun invoke() {
        checkEditAssigneePermission()
    }

    private fun checkEditAssigneePermission() {
        if (MISACommon.hasTaskPermissionV2(
                entity,
                TaskPermissionEnum.EditAssignee,
                sheet.context
            )
        ) {
            // Nothing is loaded if the presenter has not been created yet.
            sheet.mPresenter?.getDetailSubtask(
                entity.taskID,
                ImplementSelectAction(entity, sheet)
            )
        } else {
            sheet.showToastError(sheet.getString(R.string.no_permission))
        }
    }
}
