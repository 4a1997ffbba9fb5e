/*
 * Marks a calendar task done: once the required custom fields pass, it requests a progress update
 * and may show a confirmation dialog. Accepting the dialog copies the assignee from the task given
 * by checkImplementWhenDoneTask and sends it with updateAssignee, restoring the saved assignee if
 * that fails.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.calendar

import android.widget.Toast
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.customview.dialog.DialogConfimrMessage
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class CheckDoneTaskAction(
    private val entity: TaskDetailEntity,
    private val fragment: CalendarFragment
) : () -> Unit {

    override fun invoke() {
        checkAndUpdateProgress()
    }

    private fun checkAndUpdateProgress() {
        // If the required custom-field check fails, nothing else here runs, neither the dialog nor
        // the progress update.
        if (TaskBusiness.checkDoneCustomFieldRequire(entity, fragment.requireContext())) {
            // Kept before the check, which writes the new assignee into entity itself.
            val oldAssigneeID = entity.assigneeID
            val oldAssigneeName = entity.assigneeName
            val oldAssigneeEmail = entity.assigneeEmail
            // The lambda only builds and shows the dialog; its cancel action is null, so
            // cancelling leaves the entity unchanged.
            TaskBusiness.checkImplementWhenDoneTask(fragment.requireContext(), entity) { task ->
                DialogConfimrMessage.newInstance(
                    fragment.getString(R.string.title_task_no_implement),
                    fragment.getString(R.string.description_task_no_implement),
                    fragment.getString(R.string.accept),
                    fragment.getString(R.string.cancel_button),
                    {
                        // Assigned before the request, so the entity already holds the new
                        // assignee that updateAssignee sends.
                        entity.assigneeID = task.assigneeID
                        entity.assigneeName = task.assigneeName
                        entity.assigneeEmail = task.assigneeEmail
                        TaskBusiness.updateAssignee(
                            entity,
                            object : ICallbackResponse<Any?> {
                                override fun onSuccess(response: Any?) {
                                    fragment.adapter.notifyDataSetChanged()
                                }

                                // On failure the previous assignee is restored on the entity.
                                override fun onFail(error: String?) {
                                    entity.assigneeID = oldAssigneeID
                                    entity.assigneeName = oldAssigneeName
                                    entity.assigneeEmail = oldAssigneeEmail
                                    fragment.adapter.notifyDataSetChanged()
                                    // A toast appears only for a non-null message while the
                                    // fragment still has a context; the revert happens either way.
                                    error?.let { msg ->
                                        fragment.context?.let {
                                            Toast.makeText(it, msg, Toast.LENGTH_SHORT).show()
                                        }
                                    }
                                }

                                // Rejections without a message and network errors arrive here.
                                override fun onFail(error: Int) {
                                    // The resource id becomes a string through the fragment's
                                    // context; with no context, null is passed, so the assignee is
                                    // still restored but no toast shows.
                                    onFail(fragment.context?.getString(error))
                                }

                            })

                        // Refreshes the list once updateAssignee returns; onSuccess and onFail
                        // each refresh it again.
                        fragment.adapter.notifyDataSetChanged()
                    },
                    null,
                    R.drawable.bg_accept_blue_selector
                ).show(fragment.parentFragmentManager)
            }
            // Called right after checkImplementWhenDoneTask returns, outside its lambda, so
            // progress is updated without waiting for the dialog.
            fragment.mPresenter.updateTaskProgress(entity)

        }
    }
}
