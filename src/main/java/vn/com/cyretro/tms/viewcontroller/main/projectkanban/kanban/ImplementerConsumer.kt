package vn.com.cyretro.tms.viewcontroller.main.projectkanban.kanban

import com.woxthebox.draglistview.BoardView

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.business.ServiceBusiness
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

/**
 * Takes the performer picked for a card. A member is sent as the new assignee together with the
 * task's related people; null removes the assignee. The card's column is redrawn either way.
 */
class ImplementerConsumer(
    private val task: TaskDetailEntity?,
    private val fragment: KanBanFragment,
    private val column: Int
) : (Member?) -> Unit {

    override fun invoke(member: Member?) {
        try {
            if (member != null) {
                task?.assignee = member
                task?.assigneeID = member.userID
                task?.assigneeName = member.fullName
                task?.assigneeEmail = member.email
                // taskAssignee hides the dialog when the request ends.
                fragment.showDialogLoading()
                fragment.mPresenter.taskAssignee(task)
                fragment.mPresenter.updateRelatePeople(task)
            } else {
                ServiceBusiness.deleteAssignee(task?.taskID)
                task?.assignee = null
                task?.assigneeID = null
                task?.assigneeName = null
            }
            fragment.requireView().findViewById<BoardView>(R.id.mBoardView)
                .getAdapter(column).notifyDataSetChanged()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
}
