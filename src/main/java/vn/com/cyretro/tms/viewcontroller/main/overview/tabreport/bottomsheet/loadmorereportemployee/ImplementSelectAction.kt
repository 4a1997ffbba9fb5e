/*
 * Receives the task detail that the presenter loads for ChangeAssigneeAction and opens
 * ImplementAndRelateDialog in implementer mode. It first copies people involved and the assignee
 * fields from the loaded detail onto the sheet's own task object. It then wires three consumers:
 * AssigneeSelectAction for one implementer, SetRelatePeopleAction for related people and
 * BatchDeliveryDialogAction for several members.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.bottomsheet.loadmorereportemployee

import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ImplementAndRelateDialog

class ImplementSelectAction(
    private val entity: TaskDetailEntity,
    private val sheet: LoadMoreTaskReportBottomSheet
) : (TaskDetailEntity) -> Unit {
    override fun invoke(p1: TaskDetailEntity) {
        showImplementDialog(p1)
    }

    private fun showImplementDialog(selected: TaskDetailEntity) {
        // This is an alias, not a copy: the writes below change the entity shown in the sheet's
        // list.
        val taskDetail = entity
        taskDetail.peopleInvolved = selected.peopleInvolved
        taskDetail.assignee = selected.assignee
        taskDetail.assigneeName = selected.assigneeName
        taskDetail.assigneeID = selected.assigneeID
        taskDetail.assigneeEmail = selected.assigneeEmail
        // The current member is built from the assignee ID and name just copied, so the dialog
        // starts from the freshly loaded assignee.
        val dialog = ImplementAndRelateDialog()
            .setChooseImplementerMode(true)
            .setTaskDetail(taskDetail)
            .setCurrentMember(
                Member(
                    assignUserID = taskDetail.assigneeID,
                    assignUserName = taskDetail.assigneeName
                )
            )
            .setProjectId(taskDetail.projectID)
            .setRelatePeopleList(taskDetail.peopleRelate)
            .setSelectImplementerConsumer(
                AssigneeSelectAction(
                    taskDetail,
                    sheet
                )
            )
            .setSelectRelatePeopleConsumer(
                SetRelatePeopleAction(taskDetail)
            )
        // Set after the builder chain because this consumer needs the dialog itself, which
        // AssignUsersCallback dismisses once the batch request ends.
        dialog.setSelectBatchDeliveryConsumer(
            BatchDeliveryDialogAction(
                sheet,
                taskDetail,
                dialog
            )
        )
        dialog.show(sheet.childFragmentManager)


    }
}
