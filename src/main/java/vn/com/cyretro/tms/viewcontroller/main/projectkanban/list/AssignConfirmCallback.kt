/*
 * Takes the members picked for a task, asks the user to confirm the batch assignment, and on
 * accept sends them to TaskBusiness.assignProjectUsers for the task's ID. The loading dialog is
 * shown before the request and hidden on both success and failure, and the picker dialog is
 * dismissed in both cases as well.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.list

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.customview.dialog.DialogConfimrMessage
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ImplementAndRelateDialog

class AssignConfirmCallback(
    private val fragment: ListFragment,
    private val entity: TaskDetailEntity,
    private val dialog: ImplementAndRelateDialog
) : (ArrayList<Member>?) -> Unit {
    override fun invoke(list: ArrayList<Member>?) {
        // Both format arguments are the member count; a null list is shown as the text "null".
        val dialogConfirm = DialogConfimrMessage.newInstance(
            null,
            fragment.getString(
                R.string.popup_warning_batch_delivery,
                list?.size.toString(), list?.size.toString()
            ),
            fragment.getString(R.string.accept),
            fragment.getString(R.string.cancel_button),
            {
                // The loading dialog only appears once the user accepts, and the callbacks below
                // are what hide it.
                fragment.showDialogLoading()
                TaskBusiness.assignProjectUsers(entity.taskID, list, object : ICallbackResponse<Int> {
                    override fun onSuccess(response: Int?) {
                        // The message is built from the Int returned by the request and shown
                        // through showToastError.
                        fragment.showToastError(
                            fragment.getString(R.string.success_assign_project_user, response.toString())
                        )
                        dialog.dismissAllowingStateLoss()
                        fragment.hideDialogLoading()
                    }

                    // On failure the error string is ignored and no message is shown.
                    override fun onFail(error: String?) {
                        dialog.dismissAllowingStateLoss()
                        fragment.hideDialogLoading()
                    }
                })
            },
            colorTextAccept = R.drawable.bg_accept_blue_selector
        )
        fragment.parentFragmentManager.let { it1 -> dialogConfirm.show(it1) }
    }
}
