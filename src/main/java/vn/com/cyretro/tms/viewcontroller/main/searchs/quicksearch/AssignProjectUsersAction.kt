/*
 * Sends a batch assignment of the chosen members to a task once the user confirms, and shows a
 * loading dialog while the request runs. Every outcome dismisses the member-picking dialog and
 * hides the loading indicator. A failure shows an error toast, and a success shows a message built
 * from the returned integer.
 */
package vn.com.cyretro.tms.viewcontroller.main.searchs.quicksearch

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ImplementAndRelateDialog

class AssignProjectUsersAction(private val fragment: QuickSearchFragment,
                               private val taskDetail: TaskDetailEntity,
                               private val data: ArrayList<Member>?,
                               private val implementAndRelateDialog: ImplementAndRelateDialog
):() -> Unit {
    override fun invoke() {
        assignProjectUsers()
    }

    private fun assignProjectUsers() {
        fragment.showDialogLoading()
        TaskBusiness.assignProjectUsers(taskDetail.taskID, data, object : ICallbackResponse<Int?> {
            override fun onFail(message: String?) {
                implementAndRelateDialog.dismissAllowingStateLoss()
                fragment.hideDialogLoading()
                message?.let { fragment.showToastError(it) }
            }

            // Resolves the resource id to text and reuses the string overload, so both failure
            // paths dismiss the dialog and hide the loading indicator in the same way.
            override fun onFail(error: Int) {
                onFail(fragment.getString(error))
            }

            override fun onSuccess(data: Int?) {
                // A null result is formatted as the text null in the success message.
                fragment.showToastError(
                    fragment.getString(
                        R.string.success_assign_project_user,
                        data.toString()
                    )
                )
                implementAndRelateDialog.dismissAllowingStateLoss()
                fragment.hideDialogLoading()
            }
        })
    }
}
