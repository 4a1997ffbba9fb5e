/*
 * Marks a task as done from the quick search screen when this action is invoked. Before anything
 * changes, it checks the FinishTask permission and the required custom fields. It then runs the
 * implement check, which may offer to reassign the task. Finally it sets the status to DONE and
 * sends doneTask. The task object is changed in place and shared with the fragment's adapter, so
 * every result ends in notifyDataSetChanged or a toast.
 */
package vn.com.cyretro.tms.viewcontroller.main.searchs.quicksearch

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.dialog.DialogConfimrMessage
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.enums.TaskStatusEnum
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

/**
 * Implementing () -> Unit lets an instance be passed wherever a no-argument callback is expected,
 * and calling it runs finishTask.
 */
class FinishTaskAction(
    val task: TaskDetailEntity,
    val fragment: QuickSearchFragment
) : () -> Unit {
    override fun invoke() {
        finishTask()
    }

    private fun finishTask() {
        // Permission is checked first, so a user without FinishTask only gets a toast and the task
        // stays untouched.
        if (MISACommon.hasTaskPermissionV2(
                task,
                TaskPermissionEnum.FinishTask,
                fragment.context
            ).not()
        ) {
            fragment.showToastError(fragment.getString(R.string.no_permission))
        } else {
            // When this returns false, finishTask stops here, with no status change and no server
            // call.
            if (TaskBusiness.checkDoneCustomFieldRequire(task, fragment.requireContext())) {
                // This lambda runs only if the implement check calls it back. doneTask below is
                // called either way, without waiting for the dialog. The check sets the new assignee
                // on task itself, so the previous one is kept before it runs.
                val oldAssigneeID = task.assigneeID
                val oldAssigneeName = task.assigneeName
                val oldAssigneeEmail = task.assigneeEmail
                TaskBusiness.checkImplementWhenDoneTask(fragment.requireContext(), task) { newTask ->
                    DialogConfimrMessage.newInstance(
                        fragment.getString(R.string.title_task_no_implement),
                        fragment.getString(R.string.description_task_no_implement),
                        fragment.getString(R.string.accept),
                        fragment.getString(R.string.cancel_button),
                        {
                            // The assignee picked by the check is copied onto the shared task only
                            // when the user accepts the dialog, so cancelling leaves the task as
                            // it was.
                            task.assigneeID = newTask.assigneeID
                            task.assigneeName = newTask.assigneeName
                            task.assigneeEmail = newTask.assigneeEmail
                            TaskBusiness.updateAssignee(task, object : ICallbackResponse<Any?> {
                                override fun onSuccess(response: Any?) {
                                    fragment.taskAdapter.notifyDataSetChanged()
                                }

                                override fun onFail(error: String?) {
                                    // The three values saved before the check are restored, so
                                    // after a failed update the list shows the previous assignee
                                    // again.
                                    task.assigneeID = oldAssigneeID
                                    task.assigneeName = oldAssigneeName
                                    task.assigneeEmail = oldAssigneeEmail
                                    fragment.taskAdapter.notifyDataSetChanged()
                                    error?.let {
                                        MISACommon.showToastError(
                                            fragment.mActivity,
                                            it
                                        )
                                    }
                                }

                                override fun onFail(error: Int) {
                                    // An Int error is a string resource id; converting it and
                                    // calling the String overload reuses its rollback, refresh and
                                    // toast.
                                    onFail(fragment.getString(error))
                                }
                            })

                        },
                        colorTextAccept = R.drawable.bg_accept_blue_selector,
                    ).show(fragment.parentFragmentManager)
                }

                // The status is set on the in-memory task before doneTask runs, so the adapter
                // bound to the same object shows DONE on its next refresh.
                if (task.statusEnum != TaskStatusEnum.DONE) {
                    task.statusEnum = TaskStatusEnum.DONE
                }
                TaskBusiness.doneTask(
                    task,
                    callback = object : ICallbackResponse<Any?> {
                        override fun onSuccess(response: Any?) {
                            fragment.taskAdapter.notifyDataSetChanged()

                            // The NPS check runs only while the fragment still has an activity; if
                            // activity is null it is skipped.
                            fragment.activity?.supportFragmentManager?.let {
                                MISACommon.checkShowNPS(
                                    it,
                                    true
                                )
                            }

                        }

                        override fun onFail(error: String?) {
                            // A null error message produces no toast.
                            error?.let {
                                MISACommon.showToastError(
                                    fragment.mActivity,
                                    it
                                )
                            }

                        }

                        override fun onFail(error: Int) {
                            MISACommon.showToastError(
                                fragment.mActivity,
                                fragment.getString(error)
                            )
                        }

                    }
                )
            }
        }
    }
}
