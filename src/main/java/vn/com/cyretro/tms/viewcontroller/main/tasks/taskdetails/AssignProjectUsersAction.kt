/*
 * Runs the project-member assignment for the fragment's task as a callback and shows loading
 * first; AssignProjectUsersCallback later reports the result and hides the loading again.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import java.util.ArrayList

import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ImplementAndRelateDialog

class AssignProjectUsersAction(
    private val fragment: TaskDetailFragment,
    private val members: ArrayList<Member>,
    private val dialog: ImplementAndRelateDialog
) : () -> Unit {
    fun assignUsers() {
        fragment.showDialogLoading()
        // The task ID is passed on as null when the presenter holds no task detail.
        TaskBusiness.assignProjectUsers(
            fragment.mPresenter.taskDetail?.taskID,
            members,
            AssignProjectUsersCallback(fragment, dialog)
        )
    }

    override fun invoke() {
        assignUsers()
    }
}
