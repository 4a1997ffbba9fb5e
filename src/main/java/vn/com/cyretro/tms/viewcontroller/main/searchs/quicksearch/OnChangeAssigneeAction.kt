/*
 * Opens the member dialog for changing a task's assignee, or shows a no-permission toast when the
 * EditAssignee check fails. The dialog is seeded with the current assignee, the project and the
 * related people. It is given three callbacks: one for a single assignee, one for a related-people
 * list and one for a batch delivery list.
 */
package vn.com.cyretro.tms.viewcontroller.main.searchs.quicksearch

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ImplementAndRelateDialog

class OnChangeAssigneeAction(private val taskDetail: TaskDetailEntity, private val fragment: QuickSearchFragment): () -> Unit {
    override fun invoke() {
        onChangeAssignee()
    }

    private fun onChangeAssignee() {
        if (MISACommon.hasTaskPermissionV2(taskDetail, TaskPermissionEnum.EditAssignee, fragment.context)) {
            val implementAndRelateDialog = ImplementAndRelateDialog()
            implementAndRelateDialog.setChooseImplementerMode(true)
            implementAndRelateDialog.taskDetail = taskDetail
            // Only the assignee id and name are known here, so the other Member fields are null.
            implementAndRelateDialog.setCurrentMember(
                Member(null, null, null, taskDetail.assigneeID, taskDetail.assigneeName))
            implementAndRelateDialog.setProjectId(taskDetail.projectID)
            implementAndRelateDialog.setRelatePeopleList(taskDetail.peopleRelate)
            implementAndRelateDialog.selectImplementerConsumer =
                AssigneeSelectConsumer(taskDetail,fragment)
            implementAndRelateDialog.selectRelatePeopleConsumer =
                RelatePeopleConsumer(taskDetail)
            // The consumer receives this same dialog instance, so the later assignment request can
            // dismiss it.
            implementAndRelateDialog.selectBatchDeliveryConsumer =
                BatchDeliveryConsumer(
                    fragment,
                    taskDetail,
                    implementAndRelateDialog
                )
            implementAndRelateDialog.show(fragment.parentFragmentManager)
        } else {
            fragment.showToastError(fragment.getString(R.string.no_permission))
        }
    }
}
