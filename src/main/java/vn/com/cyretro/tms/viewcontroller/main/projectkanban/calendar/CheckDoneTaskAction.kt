package vn.com.cyretro.tms.viewcontroller.main.projectkanban.calendar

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
        // requireContext throws if the fragment is detached, so this must run while it is
        // attached.
        if (TaskBusiness.checkDoneCustomFieldRequire(entity, fragment.requireContext())) {
            TaskBusiness.checkImplementWhenDoneTask(fragment.requireContext(), entity) { task ->
                DialogConfimrMessage.newInstance(
                    fragment.getString(R.string.title_task_no_implement),
                    fragment.getString(R.string.description_task_no_implement),
                    fragment.getString(R.string.accept),
                    fragment.getString(R.string.cancel_button),
                    {
                        // Copies the assignee from the task returned by the check before saving
                        // it.
                        entity.assigneeID = task.assigneeID
                        entity.assigneeName = task.assigneeName
                        entity.assigneeEmail = task.assigneeEmail
                        TaskBusiness.updateAssignee(
                            entity,
                            object : ICallbackResponse<Any?> {
                                override fun onSuccess(response: Any?) {
                                    fragment.adapter.notifyDataSetChanged()
                                }

                                // Nothing happens on failure, so the local assignee change stays
                                // on the entity.
                                override fun onFail(error: String?) {
                                }

                            })

                        // Refreshes at once with the new assignee, and again after the server
                        // accepts it.
                        fragment.adapter.notifyDataSetChanged()
                    },
                    null,
                    R.drawable.bg_accept_blue_selector
                ).show(fragment.parentFragmentManager)
            }
            (fragment.mPresenter as CalendarPresenter).updateTaskProgress(entity)

        }
    }
}
