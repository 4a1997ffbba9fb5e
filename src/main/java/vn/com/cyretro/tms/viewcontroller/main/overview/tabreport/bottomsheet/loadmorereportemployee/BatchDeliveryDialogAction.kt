/*
 * Receives the members chosen for batch delivery in ImplementAndRelateDialog and asks the user to
 * confirm before anything is sent. The confirmation has no title, is shown through the sheet's
 * child fragment manager, and runs AssignUsersAction on accept.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.bottomsheet.loadmorereportemployee

import java.util.ArrayList
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.customview.dialog.DialogConfimrMessage
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ImplementAndRelateDialog

class BatchDeliveryDialogAction(
    private val sheet: LoadMoreTaskReportBottomSheet,
    private val entity: TaskDetailEntity,
    private val dialog: ImplementAndRelateDialog
) : (ArrayList<Member>?) -> Unit {
    override fun invoke(p1: ArrayList<Member>?) {
        showBatchDeliveryWarning(p1)
    }

    private fun showBatchDeliveryWarning(list: ArrayList<Member>?) {
        val dialogBase = DialogConfimrMessage.newInstance(
            null,
            sheet.getString(
                R.string.popup_warning_batch_delivery,
                list?.size.toString(),
                list?.size.toString()
            ),
            sheet.getString(R.string.accept),
            sheet.getString(R.string.cancel_button),
            AssignUsersAction(sheet, entity, list, dialog),
            null,
            R.drawable.bg_accept_blue_selector
        )
        dialogBase.show(sheet.childFragmentManager)
    }
}
