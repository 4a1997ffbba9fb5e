/*
 * Runs when the batch-delivery confirmation opened from the people-involved row is accepted. It
 * calls showDialog on the binder's listener, then submits the task id and member list through
 * TaskBusiness.assignProjectUsers. ImplementBatchAssignCallback later closes the dialog and calls
 * hideDialog.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.adapter

import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ImplementAndRelateDialog

class ImplementBatchAssignAction(
    private val holder: ItemCalendarViewHolder,
    private val item: TaskDetailEntity,
    private val list: ArrayList<Member>?,
    private val dialog: ImplementAndRelateDialog
) : () -> Unit {
    override fun invoke() {
        holder.hideDialogListener.showDialog()
        TaskBusiness.assignProjectUsers(
            item.taskID,
            list,
            ImplementBatchAssignCallback(dialog, holder)
        )
    }
}
