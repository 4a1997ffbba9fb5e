/*
 * Handles the change-assignee action for a task in the kanban list. After an EditAssignee
 * permission check, it reloads the task's detail and copies the current assignee and involved
 * people onto the list entity. It then opens ImplementAndRelateDialog, pre-filled from that
 * entity. Picking a member updates the entity and list at once, then sends the assignee change,
 * after which the related people are updated; clearing the pick deletes the assignee instead. The
 * same dialog can also create a batch delivery, whose new task is added to the list, logged and
 * checked for an alarm.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.list

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.business.ServiceBusiness
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ImplementAndRelateDialog

/**
 * Instances are used as plain no-argument functions; invoking one runs the whole flow once for the
 * given entity and fragment.
 */
class ChangeAssigneeAction(
    private val entity: TaskDetailEntity,
    private val fragment: ListFragment
) : () -> Unit {

    override fun invoke() {
        changeAssignee()
    }

    private fun changeAssignee() {
        // Without EditAssignee permission only a toast is shown; no detail request is made and no
        // dialog opens.
        if (!MISACommon.hasTaskPermissionV2(
                entity,
                TaskPermissionEnum.EditAssignee,
                fragment.context
            )
        ) {
            fragment.showToastError(fragment.getString(R.string.no_permission))
            return
        }

        // The dialog is built only inside this callback, so it starts from the fetched assignee
        // and involved people rather than what the list row last held.
        fragment.mPresenter.getDetailSubtask(entity.taskID) {
            entity.peopleInvolved = it.peopleInvolved
            entity.assignee = it!!.assignee
            entity.assigneeName = it.assigneeName
            entity.assigneeID = it.assigneeID
            entity.assigneeEmail = it.assigneeEmail
            // The current member is built from the assignee ID and name just copied, marking who
            // is selected when the dialog opens.
            val dialogAssignee =
                ImplementAndRelateDialog()
                    .setChooseImplementerMode(true)
                    .setTaskDetail(entity)
                    .setCurrentMember(
                        Member(
                            assigneeID = entity.assigneeID,
                            assigneeName = entity.assigneeName
                        )
                    )
                    .setProjectId(entity.projectID)
                    .setRelatePeopleList(entity.peopleRelate)
                    .setSelectImplementerConsumer { member ->
                        if (member != null) {
                            // The entity and list change before the request is sent; a failed
                            // request shows a toast but leaves the new assignee on the entity.
                            entity.apply { this.assignee = member }
                            fragment.adapter?.notifyDataSetChanged()
                            TaskBusiness.updateAssignee(entity, object :
                                ICallbackResponse<Any?> {
                                override fun onSuccess(result: Any?) {}
                                override fun onFail(msg: String?) {
                                    if (msg != null)
                                        MISACommon.showToastError(fragment.requireContext(), msg)
                                }

                                override fun onFail(msg: Int) {
                                    MISACommon.showToastError(
                                        fragment.requireContext(),
                                        fragment.getString(msg)
                                    )
                                }

                                // The related-people update runs once the assignee request has
                                // finished, whatever its result.
                                override fun onFinish() {
                                    // Any list stored on entity by the relate-people consumer is
                                    // part of the entity passed here.
                                    fragment.mPresenter.updateRelatePeople(entity)
                                }

                            })
                        } else {
                            // A null pick means the assignee was removed: the delete call is made
                            // and the assignee, its ID and its name are cleared locally right
                            // after it, without waiting for a result.
                            ServiceBusiness.deleteAssignee(entity.taskID)
                            entity.apply { this.assignee = null; this.assigneeID = null; this.assigneeName = null }
                            fragment.adapter?.notifyDataSetChanged()
                        }
                    }
                    .setSelectRelatePeopleConsumer { listMember ->
                        entity.peopleRelate = listMember
                    }
            // A batch delivery choice creates a new task from entity and t; a null choice is
            // ignored and nothing is sent.
            dialogAssignee.setSelectBatchDeliveryConsumer { t ->
                if (t == null)
                    return@setSelectBatchDeliveryConsumer
                //Thêm mới nếu là CV cha, và thêm mới CV

                TaskBusiness.addNewBatchDelivery(entity, t, object : ICallbackResponse<Any?> {
                    override fun onSuccess(result: Any?) {
                        // A null result skips the list, log and alarm steps.
                        if (result != null) {
                            (result as TaskDetailEntity).apply {
                                fragment.adapter?.addFatherItems(this)
                                // The new task takes the involved people of the task it was
                                // created from.
                                result.peopleInvolved = entity.peopleInvolved
                                // A child task is logged as a created subtask of entity, any other
                                // result as an assignment request, and both cases then run the
                                // alarm check.
                                if (result.isChildTaskTMS()) {
                                    //ghi log con
                                    ServiceBusiness.addLogCreateSubTask(
                                        entity,
                                        result
                                    )
                                } else {
                                    //ghi log cha
                                    ServiceBusiness.addLogRequestAssign(entity, result)
                                }
                                //check add alarm
                                fragment.mPresenter.checkAddAlarm(result)
                            }
                        }
                    }

                    // String failures and resource-id failures both show a toast.
                    override fun onFail(msg: String?) {
                        if (msg != null)
                            MISACommon.showToastError(fragment.requireContext(), msg)
                    }

                    override fun onFail(msg: Int) {
                        MISACommon.showToastError(
                            fragment.requireContext(),
                            fragment.getString(msg)
                        )
                    }

                })
            }
            // Showing happens inside the detail callback, so nothing appears if that callback
            // never runs.
            dialogAssignee.show(fragment.parentFragmentManager)
        }
    }
}
