/*
 * Turns a batch selection from ImplementAndRelateDialog into a confirmation prompt. The message
 * puts the member count into both placeholders. Accepting runs BatchAssignAction with the same
 * list and the open assignee dialog, so the request's callback can close that dialog. No action is
 * passed for declining.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.adapter

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.customview.dialog.DialogConfimrMessage
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ImplementAndRelateDialog

class BatchDeliveryConfirmHandler(
    private val holder: ItemCalendarViewHolder,
    private val item: TaskDetailEntity,
    private val dialog: ImplementAndRelateDialog
) : (ArrayList<Member>?) -> Unit {
    override fun invoke(list: ArrayList<Member>?) {
        // A null list formats as the text null in both places and is still handed to the assign
        // request.
        val confirmDialog = DialogConfimrMessage.newInstance(
            title = null,
            message = TMSApplication.mInstance.getString(
                R.string.popup_warning_batch_delivery,
                list?.size.toString(),
                list?.size.toString()
            ),
            acceptText = TMSApplication.mInstance.getString(R.string.accept),
            declineText = TMSApplication.mInstance.getString(R.string.cancel_button),
            acceptConsumer = BatchAssignAction(holder, item, list, dialog),
            colorTextAccept = R.drawable.bg_accept_blue_selector
        )
        confirmDialog.show(holder.fragmentManager)
    }
}
