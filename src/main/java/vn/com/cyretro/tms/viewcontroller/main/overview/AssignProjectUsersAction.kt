/*
 * Runs the batch assignment of project members to a task once the confirmation is accepted. It
 * passes the task ID and chosen list to TaskBusiness, with AssignProjectUsersCallback as the
 * callback.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview

import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ImplementAndRelateDialog

class AssignProjectUsersAction(
    private val fragment: OverviewFragment,
    private val entity: TaskDetailEntity,
    private val list: ArrayList<Member>?,
    private val dialog: ImplementAndRelateDialog
) : () -> Unit {

    private fun assignProjectUsers() {
        // Only AssignProjectUsersCallback hides this loading indicator, so it stays up until the
        // request reports back.
        fragment.showDialogLoading()
        TaskBusiness.assignProjectUsers(
            entity.taskID,
            list,
            AssignProjectUsersCallback(fragment, dialog)
        )
    }

    override fun invoke() {
        assignProjectUsers()
    }
}
