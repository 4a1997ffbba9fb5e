/*
 * Runs the batch assignment of several project members to one task after the user accepts the
 * warning from BatchDeliveryDialogAction. The task ID and member list go to
 * TaskBusiness.assignProjectUsers, and AssignUsersCallback later closes the chooser and the
 * loading dialog.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.bottomsheet.loadmorereportemployee

import java.util.ArrayList
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ImplementAndRelateDialog

class AssignUsersAction(
    private val sheet: LoadMoreTaskReportBottomSheet,
    private val entity: TaskDetailEntity,
    private val list: ArrayList<Member>?,
    private val dialog: ImplementAndRelateDialog
) : () -> Unit {
    override fun invoke() {
        assignUsersToTask()
    }

    private fun assignUsersToTask() {
        // The loading dialog is shown before the request so that the callback's hideDialogLoading
        // has a dialog to close on either outcome.
        sheet.showDialogLoading()
        TaskBusiness.assignProjectUsers(
            entity.taskID,
            list,
            AssignUsersCallback(sheet, dialog)
        )
    }
}
