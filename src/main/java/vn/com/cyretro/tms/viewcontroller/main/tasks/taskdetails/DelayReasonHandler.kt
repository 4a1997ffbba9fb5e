/*
 * Takes the entered delay reason and stores it on the fragment. It marks the application-wide
 * delay-reason flag and writes the reason into every pending due-date param. It then sends all of
 * the params in one multiple-due-date update through the presenter.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.entity.UpdateMultiTaskParam
import vn.com.cyretro.tms.entity.tasks.UpdateMultipleDueDateParam

class DelayReasonHandler(
    private val f: TaskDetailFragment,
    private val listUpdateMultipleDueDateParam: ArrayList<UpdateMultipleDueDateParam>
) : (String) -> Unit {

    override fun invoke(reason: String) {
        with(f) {
            delayReason = reason
            TMSApplication.setReasonDelayDeadline(true)
            // Each param is changed in place, and an empty list still reaches the update call.
            listUpdateMultipleDueDateParam.forEach {
                it.delayReason = reason
            }
            mPresenter.updateMultipleDueDate(UpdateMultiTaskParam(listUpdateMultipleDueDateParam))
        }
    }
}
