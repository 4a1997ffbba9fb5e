package vn.com.cyretro.tms.viewcontroller.main.overview

import android.os.Handler
import vn.com.cyretro.tms.business.ServiceBusiness
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.model.TaskBusiness

class ImplementerSelector(
    private val entity: TaskDetailEntity,
    private val fragment: OverviewFragment
) : (Any?) -> Unit {

    private fun onAssigneeSelected(member: Member?) {
        // A null member means the assignee was cleared.
        if (member != null) {
            // The entity and list change before the request, so the new assignee stays visible
            // even if the update fails.
            entity.assignee = member
            fragment.listAdapter.notifyDataSetChanged()
            TaskBusiness.updateAssignee(
                taskDetail = entity,
                callback = AssigneeUpdateCallback(fragment)
            )
            // Refresh related people shortly after the assignee update was sent
            Handler().postDelayed({ updatePeopleRelate(fragment, entity) }, 500)
        } else {
            // Clearing uses a separate call with no callback and does not refresh related people.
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
        onAssigneeSelected(p1 as Member?)
    }
}
