/*
 * Applies the implementer picked in ImplementAndRelateDialog to a task shown in the sheet. A
 * chosen member is written into the entity and drawn at once, then saved with
 * TaskBusiness.updateAssignee. A null choice calls ServiceBusiness.deleteAssignee for the task ID
 * and clears the assignee locally. The companion helper asks the sheet's presenter to reload
 * related people.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.bottomsheet.loadmorereportemployee

import vn.com.cyretro.tms.business.ServiceBusiness
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class AssigneeSelectAction(
    private val entity: TaskDetailEntity,
    private val sheet: LoadMoreTaskReportBottomSheet
) : (Member?) -> Unit {
    override fun invoke(p1: Member?) {
        onAssigneeSelected(p1)
    }

    private fun onAssigneeSelected(member: Member?) {
        if (member != null) {
            // The list is redrawn before the server answers, so the new assignee shows at once.
            entity.assignee = member
            sheet.adapter.notifyDataSetChanged()
            // Related people are refreshed through the presenter once the assignee update has
            // finished, whatever its result.
            TaskBusiness.updateAssignee(
                entity,
                object : ICallbackResponse<Any> by AssigneeUpdateCallback(sheet) {
                    override fun onFinish() {
                        refreshRelatePeople(sheet, entity)
                    }
                }
            )
        } else {
            // All three assignee fields are cleared so that the row shows neither a name nor an
            // ID.
            ServiceBusiness.deleteAssignee(entity.taskID)
            entity.assignee = null
            entity.assigneeID = null
            entity.assigneeName = null
            sheet.adapter.notifyDataSetChanged()

        }
    }

    companion object {
        fun refreshRelatePeople(
            sheet: LoadMoreTaskReportBottomSheet,
            entity: TaskDetailEntity
        ) {
            // Does nothing while the sheet's presenter is null; the presenter is only created in
            // onViewCreated.
            sheet.mPresenter?.updateRelatePeople(
                entity
            )
        }
    }
}
