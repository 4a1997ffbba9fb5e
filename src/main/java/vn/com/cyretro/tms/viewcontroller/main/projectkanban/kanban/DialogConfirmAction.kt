/*
 * Runs the confirmed batch delivery through TaskBusiness.assignProjectUsers, with a callback that
 * closes the loading dialog on both outcomes. Only a successful result reloads the board through
 * getData.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.kanban

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ImplementAndRelateDialog

/**
 * Confirmed batch delivery from a card: the task is handed to every chosen member. On success the
 * count is shown and the board reloads; the picker closes in both cases.
 */
class DialogConfirmAction(
    private val fragment: KanBanFragment,
    private val task: TaskDetailEntity?,
    private val members: ArrayList<Member>?,
    private val dialog: ImplementAndRelateDialog
) : () -> Unit {

    override fun invoke() {
        try {
            // Both callbacks below hide this loading dialog.
            fragment.showDialogLoading()
            TaskBusiness.assignProjectUsers(task?.taskID, members, object : ICallbackResponse<Int> {
                override fun onSuccess(response: Int?) {
                    fragment.hideDialogLoading()
                    // The message shows the count returned by the server. A null count becomes the
                    // text "null".
                    MISACommon.showToastError(
                        fragment.mActivity,
                        fragment.getString(R.string.success_assign_project_user, response.toString())
                    )
                    dialog.dismissAllowingStateLoss()
                    fragment.getData()
                }

                override fun onFail(error: String?) {
                    fragment.hideDialogLoading()
                    // A null error closes the dialog without showing any message.
                    error?.let { fragment.showToastError(it) }
                    dialog.dismissAllowingStateLoss()
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
}
