/*
 * Applies the assignee picked in the member dialog to a task shown in the quick search list. A
 * chosen member is written to the task, the list is redrawn and the presenter is told; the
 * related-people update follows half a second later. A null choice deletes the assignee through
 * ServiceBusiness and clears both assignee fields.
 */
package vn.com.cyretro.tms.viewcontroller.main.searchs.quicksearch

import android.os.Handler
import vn.com.cyretro.tms.business.ServiceBusiness
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

class AssigneeSelectConsumer(private val taskDetail: TaskDetailEntity,private val fragment: QuickSearchFragment):(Member?) -> Unit {
    override fun invoke(member: Member?) {
        onAssigneeSelected(member)

    }

    private fun onAssigneeSelected(
        member: Member?
    ) {
        if (member != null) {
            taskDetail.assigneeID = member.userID
            taskDetail.assigneeName = member.fullName
            fragment.taskAdapter.notifyDataSetChanged()
            fragment.mPresenter.taskAssignee(taskDetail)
            // Handler() binds to the looper of the calling thread, so the delayed update runs on
            // that same thread.
            Handler().postDelayed({
                updateRelatePeopleDelayed(fragment,taskDetail)
            }, 500L)

        } else {
            ServiceBusiness.deleteAssignee(taskDetail.taskID)
            taskDetail.assigneeID = null
            taskDetail.assigneeName = null
            fragment.taskAdapter.notifyDataSetChanged()
        }
    }

    companion object{
        fun updateRelatePeopleDelayed(fragment: QuickSearchFragment, taskDetail: TaskDetailEntity) {
            fragment.mPresenter.updateRelatePeople(taskDetail)
        }
    }
}
