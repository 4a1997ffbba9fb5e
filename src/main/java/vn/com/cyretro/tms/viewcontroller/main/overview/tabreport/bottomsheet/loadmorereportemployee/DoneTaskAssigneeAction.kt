/*
 * Runs when the user accepts the no-implementer dialog while finishing a task. It copies the
 * assignee ID, name and email from the task that dialog received onto the sheet's task. It then
 * saves them with TaskBusiness.updateAssignee, and UpdateAssigneeCallback redraws the list on
 * success.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.bottomsheet.loadmorereportemployee

import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.model.TaskBusiness

class DoneTaskAssigneeAction(
    private val entity: TaskDetailEntity,
    private val selected: TaskDetailEntity,
    private val sheet: LoadMoreTaskReportBottomSheet
) : () -> Unit {
    override fun invoke() {
        copyAssigneeAndUpdate()
    }

    private fun copyAssigneeAndUpdate() {
        entity.assigneeID = selected.assigneeID
        entity.assigneeName = selected.assigneeName
        entity.assigneeEmail = selected.assigneeEmail

        TaskBusiness.updateAssignee(
            entity,
            UpdateAssigneeCallback(sheet)
        )
    }
}
