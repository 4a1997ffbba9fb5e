/*
 * Receives the member list picked for batch delivery in ImplementAndRelateDialog and asks the user
 * to confirm it. Accepting runs AssignProjectUsersAction with that same list and dialog; declining
 * does nothing further.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.customview.dialog.DialogConfimrMessage
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ImplementAndRelateDialog

class BatchDeliverySelector(
    private val fragment: OverviewFragment,
    private val entity: TaskDetailEntity,
    private val dialog: ImplementAndRelateDialog
) : (Any?) -> Unit {

    private fun showBatchDeliveryConfirm(list: ArrayList<Member>?) {
        // The list size fills both format arguments of the warning, so a list of 3 members puts
        // "3" in both places; a null list shows "null".
        val dialogConfirm = DialogConfimrMessage.newInstance(
            null,
            message = fragment.getString(
                R.string.popup_warning_batch_delivery,
                list?.size.toString(),
                list?.size.toString()
            ),
            acceptText = fragment.getString(R.string.accept),
            declineText = fragment.getString(R.string.cancel_button),
            acceptConsumer = AssignProjectUsersAction(fragment, entity, list, dialog),
            colorTextAccept = R.drawable.bg_accept_blue_selector
        )

        dialogConfirm.show(fragment.parentFragmentManager)
    }

    override fun invoke(p1: Any?) {
        // A null argument is allowed through, but anything other than a member list throws on the
        // cast.
        showBatchDeliveryConfirm(p1 as ArrayList<Member>?)
    }
}
