/*
 * Applies the implementer chosen in the dialog. A member is stored on the entity, the list is
 * refreshed, and the server is updated. When that call finishes, related people are refreshed
 * through the presenter. A null choice clears the assignee on the server through ServiceBusiness
 * and clears the local assignee fields.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview

import vn.com.cyretro.tms.business.ServiceBusiness
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class ImplementerSelector(
    private val entity: TaskDetailEntity,
    private val fragment: OverviewFragment
) : (Any?) -> Unit {

    private fun onAssigneeSelected(member: Member?) {
        if (member != null) {
            entity.assignee = member
            fragment.listAdapter.notifyDataSetChanged()
            // Refresh related people once the assignee update has finished, whatever its result
            TaskBusiness.updateAssignee(
                taskDetail = entity,
                callback = object : ICallbackResponse<Any> by AssigneeUpdateCallback(fragment) {
                    override fun onFinish() {
                        updatePeopleRelate(fragment, entity)
                    }
                }
            )
        } else {
            // This delete has no callback, and the local fields are cleared right away without
            // waiting for it.
            ServiceBusiness.deleteAssignee(taskId = entity.taskID)
            entity.assignee = null
            entity.assigneeID = null
            entity.assigneeName = null
            fragment.listAdapter.notifyDataSetChanged()
        }
    }

    companion object {
        fun updatePeopleRelate(fragment: OverviewFragment, entity: TaskDetailEntity) {
            fragment.mPresenter.updateRelatePeople(entity)
        }
    }

    override fun invoke(p1: Any?) {
        // A null argument is valid here and selects the clearing branch; a non-Member argument
        // throws.
        onAssigneeSelected(p1 as Member?)
    }
}
