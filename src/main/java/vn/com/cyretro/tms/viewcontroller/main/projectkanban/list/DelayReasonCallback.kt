/*
 * Finishes a bulk due-date change once a delay reason is entered: it stores the reason on the
 * fragment, sets the application's reason-delay flag, copies the reason into every pending update
 * parameter and then sends them all in one presenter call.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.list

import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.entity.UpdateMultiTaskParam
import vn.com.cyretro.tms.entity.tasks.UpdateMultipleDueDateParam

internal class DelayReasonCallback(private val fragment: ListFragment, private val updateList: ArrayList<UpdateMultipleDueDateParam>):
    (String) -> Unit {
    override fun invoke(p1: String) {
        applyDelayReason(p1)
    }

    private fun applyDelayReason(reasonDelay: String){
        fragment.delayReason = reasonDelay
        TMSApplication.setReasonDelayDeadline(true)
        for (i in updateList){
            i.delayReason = reasonDelay
        }
        fragment.mPresenter.updateMultipleDueDate(UpdateMultiTaskParam(updateList))
    }
}
