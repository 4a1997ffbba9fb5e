/*
 * Callback invoked with the chosen member, or null. It writes the assignee into the sub-task
 * entity, then redraws that sub-task's row in the dialog's adapter at the stored position.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.addtask

import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

class AssigneeSelectListener(
    private val taskDetail: TaskDetailEntity?,
    private val task: DialogAddTask,
    private val position: Int
) : (Member?) -> Unit {

    fun onAssigneeSelected(member: Member?) {
        taskDetail?.assignee = member
        task.subTaskAdapter.notifyItemChanged(position)
    }

    override fun invoke(member: Member?) {
        onAssigneeSelected(member)
    }
}
