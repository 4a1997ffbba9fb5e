/*
 * Finishes a task from the overview screen when the user holds the FinishTask permission, and is
 * run by invoking the object as a function. Two TaskBusiness calls go out in sequence. First,
 * checkImplementWhenDoneTask, whose callback may open a confirmation dialog offering to reassign
 * the task. Second, doneTask, which is issued after the first call returns, not from inside its
 * callback. A successful reassignment refreshes the list adapter, and a failed one restores the
 * previous assignee fields on the shared task object. A successful doneTask notifies the fragment
 * and runs the NPS check.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.dialog.DialogConfimrMessage
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class DoneTaskAction constructor(private val task: TaskDetailEntity,
                                 private val overview: OverviewFragment) : () -> Unit {
    override fun invoke() {
        finishTaskWithPermission()
    }

    private fun finishTaskWithPermission() {
        if (MISACommon.hasTaskPermissionV2(task, TaskPermissionEnum.FinishTask, overview.context)) {
            // The callback's TaskDetailEntity supplies the proposed assignee, and only its
            // assignee ID, name and email are copied onto the task.
            TaskBusiness.checkImplementWhenDoneTask(overview.requireContext(), task) { user: TaskDetailEntity ->
                val dialogConfirm: DialogConfimrMessage = DialogConfimrMessage.newInstance(
                    overview.getString(R.string.title_task_no_implement),
                    overview.getString(R.string.description_task_no_implement),
                    overview.getString(R.string.accept), overview.getString(R.string.cancel_button), {
                        // These three values are captured before the in-place overwrite below, so
                        // onFail can roll the task back to its previous assignee.
                        val oldAssigneeID = task.assigneeID
                        val oldAssigneeName = task.assigneeName
                        val oldAssigneeEmail = task.assigneeEmail
                        task.assigneeID = user.assigneeID
                        task.assigneeName = user.assigneeName
                        task.assigneeEmail = user.assigneeEmail
                        // The task is already carrying the new assignee fields when it is passed
                        // to updateAssignee.
                        TaskBusiness.updateAssignee(task, object : ICallbackResponse<Any?> {
                            override fun onSuccess(response: Any?) {
                                overview.listAdapter.notifyDataSetChanged()
                            }

                            // Rollback always happens, but a toast appears only when a message
                            // string is present.
                            override fun onFail(error: String?) {
                                task.assigneeID = oldAssigneeID
                                task.assigneeName = oldAssigneeName
                                task.assigneeEmail = oldAssigneeEmail
                                if (error != null) {
                                    MISACommon.showToastError(overview.mActivity, error)
                                }
                            }

                            // This overload converts the resource ID to text and delegates to the
                            // String overload, so the rollback also runs for this failure form.
                            override fun onFail(error: Int) {
                                onFail(overview.getString(error))
                            }
                        })
                    },
                    null,
                    R.drawable.bg_accept_blue_selector
                )
                dialogConfirm.show(overview.parentFragmentManager)
            }

            // doneTask runs whether or not the reassignment dialog was shown, and it is passed
            // null as its second argument.
            TaskBusiness.doneTask(task, null, object : ICallbackResponse<Any> {
                override fun onSuccess(response: Any?) {
                    overview.onSuccessDoneTask()
                    // If the fragment is no longer attached to an activity, the NPS check is
                    // skipped, while onSuccessDoneTask has still run.
                    overview.activity?.let {
                        MISACommon.checkShowNPS(
                            it.supportFragmentManager,
                            true
                        )
                    }
                }

                override fun onFail(error: String?) {
                    if (error != null) {
                        MISACommon.showToastError(overview.mActivity, error)
                    }
                }

                // Unlike the String overload, this branch always shows a toast, since a resource
                // ID always resolves to text.
                override fun onFail(error: Int) {
                    MISACommon.showToastError(overview.mActivity, overview.getString(error))
                }
            })
        } else {
            overview.showToastError(overview.getString(R.string.no_permission))
        }
    }
}
