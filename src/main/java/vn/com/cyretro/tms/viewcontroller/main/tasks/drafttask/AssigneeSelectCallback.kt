/*
 * Stores the picked member, which may be null, as a subtask's assignee and redraws that row; a
 * null entity still gets its row redrawn.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.drafttask

import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

class AssigneeSelectCallback(
    private val entity: TaskDetailEntity?,
    private val task: DialogAddDraftTask,
    private val position: Int
) : (Member?) -> Unit {
    override fun invoke(member: Member?) {
        entity?.assignee = member
        task.subTaskAdapter.notifyItemChanged(position)
    }
}
