/*
 * Handles a tap on a kanban task row's assignee avatar. For a saved task whose user has the
 * EditAssignee permission, it opens ImplementAndRelateDialog in implementer-choosing mode,
 * preloaded with the current assignee, project, task and related people. The dialog's three
 * results go to AssigneeSelectedHandler, RelatePeopleSelectedHandler and
 * BatchDeliveryConfirmHandler. Each of these holds the same item and binder, so their edits land
 * on the bound task and reach the binder's OnClickItem listener.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.adapter

import android.view.View
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ImplementAndRelateDialog

class AssignClickHandler(
    private val item: TaskDetailEntity,
    private val holder: ItemCalendarViewHolder
) : (View) -> Unit {
    override fun invoke(view: View) {

        // The elvis operator binds tighter than >, so a null taskID counts as 0; null, zero and
        // negative ids open nothing.
        if (item.taskID ?: 0 > 0) {
            // permission moi
            if (MISACommon.hasTaskPermissionV2(item, TaskPermissionEnum.EditAssignee, holder.context)) {
                val assigneeDialog = ImplementAndRelateDialog()
                assigneeDialog.setChooseImplementerMode(true)
                assigneeDialog.setCurrentMember(
                    Member(assigneeID = item.assigneeID, assigneeName = item.assigneeName))
                assigneeDialog.setProjectId(item.projectID)
                assigneeDialog.taskDetail = item
                assigneeDialog.setEnableImplementer(
                    MISACommon.hasTaskPermissionV2(item, TaskPermissionEnum.EditAssignee, holder.context))
                assigneeDialog.setRelatePeopleList(item.peopleRelate)
                assigneeDialog.selectImplementerConsumer = AssigneeSelectedHandler(item, holder)
                assigneeDialog.selectRelatePeopleConsumer = RelatePeopleSelectedHandler(item, holder)
                assigneeDialog.selectBatchDeliveryConsumer = BatchDeliveryConfirmHandler(holder, item, assigneeDialog)
                assigneeDialog.show(holder.fragmentManager)
            }
        }

    }
}
