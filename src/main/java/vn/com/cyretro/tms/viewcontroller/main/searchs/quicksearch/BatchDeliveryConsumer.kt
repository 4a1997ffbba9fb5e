/*
 * Receives the members picked for batch delivery and asks the user to confirm before anything is
 * sent. The confirmation wraps an AssignProjectUsersAction that holds the same task, members and
 * picking dialog. The assignment request and the dialog's dismissal therefore happen only through
 * that action.
 */
package vn.com.cyretro.tms.viewcontroller.main.searchs.quicksearch

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.customview.dialog.DialogConfimrMessage
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ImplementAndRelateDialog

class BatchDeliveryConsumer(private val fragment: QuickSearchFragment,
                            private val taskDetail: TaskDetailEntity,
                            private val implementAndRelateDialog: ImplementAndRelateDialog):(ArrayList<Member>?) -> Unit {
    override fun invoke(data: ArrayList<Member>?) {
        showBatchDeliveryConfirm(data)
    }

    private fun showBatchDeliveryConfirm(data: ArrayList<Member>?) {
        // With null data the count becomes the text null, and the same value fills both
        // placeholders of the warning.
        val count = data?.size.toString()
        val dialogConfirm = DialogConfimrMessage.newInstance(
            null,
            fragment.getString(R.string.popup_warning_batch_delivery, count, count),
            fragment.getString(R.string.accept),
            fragment.getString(R.string.cancel_button),
            AssignProjectUsersAction(fragment, taskDetail, data, implementAndRelateDialog),
            null,
            R.drawable.bg_accept_blue_selector
        )
        dialogConfirm.show(fragment.parentFragmentManager)
    }
}
