/*
 * Toggles a subtask between DONE and DOING once FinishTask permission is granted. A task not yet
 * DONE must first pass the required custom field check. After that, checkImplementWhenDoneTask may
 * offer an assignee switch, which is confirmed in a dialog and saved through
 * TaskBusiness.updateAssignee, with the old assignee restored if the save fails. When
 * isSettingTaskDone() is true the status change waits for a confirm dialog; otherwise it happens
 * at once. In both cases the presenter saves the subtask and the adapter row is redrawn. A task
 * already DONE is not reopened here.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.customview.dialog.DialogConfimrMessage
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.enums.TaskStatusEnum
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class FinishTaskAction(
    private val fragment: TaskDetailFragment,
    private val entity: TaskDetailEntity,
) : (() -> Unit) {
    override fun invoke() {
        fragment.checkPermissionTask(TaskPermissionEnum.FinishTask, entity) {
            if (entity.statusEnum != TaskStatusEnum.DONE) {
                if (!TaskBusiness.checkDoneCustomFieldRequire(
                        entity,
                        fragment.requireContext(),
                    )
                ) {
                    // This leaves only the permission lambda, so neither status nor assignee
                    // changes when a required custom field is missing.
                    return@checkPermissionTask
                }
                // The callback gets the assignee to switch to. The switch is applied and saved
                // only when the user accepts the dialog. The check sets it on entity itself, so the
                // previous assignee is kept before it runs.
                val oldAssigneeID = entity.assigneeID
                val oldAssigneeName = entity.assigneeName
                val oldAssigneeEmail = entity.assigneeEmail
                TaskBusiness.checkImplementWhenDoneTask(
                    fragment.requireContext(),
                    entity,
                ) { toAssigneeEntity ->
                    // Hỏi xác nhận trước khi chuyển người thực hiện
                    DialogConfimrMessage.newInstance(
                        fragment.getString(R.string.title_task_no_implement),
                        fragment.getString(R.string.description_task_no_implement),
                        fragment.getString(R.string.accept),
                        fragment.getString(R.string.cancel_button),
                        acceptConsumer = {
                            entity.assigneeID = toAssigneeEntity.assigneeID
                            entity.assigneeName = toAssigneeEntity.assigneeName
                            entity.assigneeEmail = toAssigneeEntity.assigneeEmail
                            TaskBusiness.updateAssignee(
                                entity,
                                object : ICallbackResponse<Any> {
                                    override fun onSuccess(data: Any?) {
                                        fragment.subTaskAdapter.notifyDataSetChanged()
                                    }

                                    override fun onFail(message: String?) {
                                        // These are the values saved before the check ran, so a
                                        // failed save leaves the entity with its previous
                                        // assignee.
                                        entity.assigneeID = oldAssigneeID
                                        entity.assigneeName = oldAssigneeName
                                        entity.assigneeEmail = oldAssigneeEmail
                                        message?.let { fragment.showToastError(it) }
                                    }

                                    override fun onFail(error: Int) {
                                        // The string resource ID is turned into text and passed to
                                        // the message overload, so both failure paths restore the
                                        // assignee and show the error the same way.
                                        onFail(fragment.getString(error))
                                    }
                                },
                            )
                        },
                        colorTextAccept = R.drawable.bg_accept_blue_selector,
                    ).show(fragment.parentFragmentManager)
                }
                // This runs right after checkImplementWhenDoneTask returns, whether or not the
                // assignee dialog has been answered.
                if (entity.isSettingTaskDone()) {
                    DialogConfimrMessage.newInstance(
                        fragment.context?.getString(R.string.complete_the_task),
                        fragment.context?.getString(R.string.description_complete_the_task),
                        fragment.context?.getString(R.string.finish),
                        fragment.context?.getString(R.string.cancel_button),
                        acceptConsumer = {
                            entity.statusEnum =
                                if (entity.statusEnum == TaskStatusEnum.DONE) TaskStatusEnum.DOING else TaskStatusEnum.DONE
                            fragment.mPresenter.updateTaskChild(entity)
                            fragment.subTaskAdapter.notifyItemChanged(entity)
                        },
                        colorTextAccept = R.drawable.bg_accept_blue_selector,
                    ).show(fragment.parentFragmentManager)
                } else {
                    // Inside this branch statusEnum is not DONE, so the toggle always gives DONE;
                    // for example, DOING becomes DONE.
                    entity.statusEnum =
                        if (entity.statusEnum == TaskStatusEnum.DONE) TaskStatusEnum.DOING else TaskStatusEnum.DONE
                    fragment.mPresenter.updateTaskChild(entity)
                    fragment.subTaskAdapter.notifyItemChanged(entity)
                }
            } else if (entity.isSettingTaskDone()) {
                // This is reached only for a task already DONE. With the done setting on, the user
                // is told editing is not allowed; with it off, nothing happens.
                fragment.showToastError(fragment.getString(R.string.do_not_allow_editing))
            }
        }
    }
}
