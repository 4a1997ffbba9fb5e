package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ImplementAndRelateDialog

/**
 * Assigns the given members to the task's project when invoked, with the loading dialog shown
 * until the call returns.
 */
class AssignProjectUsersAction(
    private val fragment: TaskDetailFragment,
    private val members: ArrayList<Member>,
    private val dialog: ImplementAndRelateDialog

) : () -> Unit {
    override fun invoke() {
        assignMembers()
    }

    private fun assignMembers() {
        fragment.showDialogLoading()
        TaskBusiness.assignProjectUsers(
            (fragment.mPresenter as TaskDetailPresenter).taskDetail?.taskID,
            members, object : ICallbackResponse<Int> {
                // A null response is formatted into the message as the text "null".
                override fun onSuccess(response: Int?) {
                    fragment.showToastError(
                        (fragment.getString(
                            R.string.success_assign_project_user,
                            response.toString()
                        ))
                    )
                    dialog.dismissAllowingStateLoss()
                    fragment.hideDialogLoading()
                }

                // On failure the dialog still closes and loading hides, with no message shown.
                override fun onFail(error: String?) {
                    dialog.dismissAllowingStateLoss()
                    fragment.hideDialogLoading()
                }
            })
    }
}
