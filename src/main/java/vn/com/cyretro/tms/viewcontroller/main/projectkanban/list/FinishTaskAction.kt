/*
 * Handles the finish-task action for a kanban list item. After a FinishTask permission check, it
 * asks TaskBusiness to check the task's implementer and sends the done-task request. When the
 * check calls back, a confirmation dialog offers to set the person it passes as assignee.
 * Accepting writes that person onto the shared entity and sends an assignee update, rolling the
 * entity back to the saved assignee on failure. A successful done request refreshes the list and
 * may show the NPS prompt.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.list

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.dialog.DialogConfimrMessage
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class FinishTaskAction(
    private val fragment: ListFragment,
    private val entity: TaskDetailEntity
) : () -> Unit {
    override fun invoke() {
        finishTask()
    }

    private fun finishTask() {
        if (!MISACommon.hasTaskPermissionV2(
                entity,
                TaskPermissionEnum.FinishTask,
                fragment.context
            )
        ) {
            // Without FinishTask permission only a toast is shown; neither the check nor the done
            // request is sent.
            fragment.showToastError(fragment.getString(R.string.no_permission))
            return
        }

        // The check sets the new assignee on entity itself, so the previous one is kept first.
        val oldAssigneeID = entity.assigneeID
        val oldAssigneeName = entity.assigneeName
        val oldAssigneeEmail = entity.assigneeEmail
        TaskBusiness.checkImplementWhenDoneTask(
            fragment.requireContext(),
            entity
        ) {
            // The person handed to this callback is applied only if the user accepts the dialog;
            // cancelling leaves the entity unchanged.
            val dialog = DialogConfimrMessage.newInstance(
                fragment.getString(R.string.title_task_no_implement),
                fragment.getString(R.string.description_task_no_implement),
                fragment.getString(R.string.accept),
                fragment.getString(R.string.cancel_button),
                {
                    entity.apply {
                        // Only the ID, name and email are copied from that person, and these same
                        // three fields are the ones restored on failure.
                        this.assigneeID = it!!.assigneeID
                        this.assigneeName = it.assigneeName
                        this.assigneeEmail = it.assigneeEmail
                    }
                    TaskBusiness.updateAssignee(entity, object : ICallbackResponse<Any?> {
                        override fun onSuccess(result: Any?) {
                            fragment.adapter?.notifyDataSetChanged()
                        }

                        // A failed assignee update restores the previous assignee and shows the
                        // error, and the list refreshes only on success.
                        override fun onFail(msg: String?) {
                            entity.assigneeID = oldAssigneeID
                            entity.assigneeName = oldAssigneeName
                            entity.assigneeEmail = oldAssigneeEmail
                            if (msg != null)
                                MISACommon.showToastError(fragment.requireContext(), msg)
                        }

                        override fun onFail(msg: Int) {
                            // Resource-id failures are turned into text and sent through the
                            // string handler, so they also restore the saved assignee.
                            onFail(fragment.getString(msg))
                        }
                    })
                },
                colorTextAccept = R.drawable.bg_accept_blue_selector
            )
            dialog.show(fragment.parentFragmentManager)
        }

        // The done request is sent straight after the check call, not from its callback, so it
        // never waits for the user's answer or the assignee update.
        TaskBusiness.doneTask(entity, callback = object : ICallbackResponse<Any?> {
            override fun onSuccess(result: Any?) {
                fragment.adapter?.notifyDataSetChanged()
                // The NPS check runs only after a successful done request, with true as its flag.
                MISACommon.checkShowNPS(fragment.parentFragmentManager, true)
            }

            override fun onFail(msg: String?) {
                // A null message fails without any toast.
                if (msg != null)
                    MISACommon.showToastError(fragment.requireContext(), msg)
            }

            override fun onFail(msg: Int) {
                MISACommon.showToastError(fragment.requireContext(), fragment.getString(msg))
            }
        })
    }

}
