/*
 * Handles a date range chosen in the date dialog by passing it, together with the task and the
 * fragment manager, to TaskBusiness.processHasDelayTime.
 */
package vn.com.cyretro.tms.viewcontroller.main.searchs.quicksearch

import vn.com.cyretro.tms.entity.RangeDateTimeEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ESelectDateType

class EndDateConsumer(private val fragment: QuickSearchFragment, private val taskDetail: TaskDetailEntity):(RangeDateTimeEntity?, ESelectDateType) -> Unit {
    override fun invoke(rangeDateTime: RangeDateTimeEntity?, timeTypeCode: ESelectDateType) {
        onDateSelected(rangeDateTime,timeTypeCode)
    }

    private fun onDateSelected(rangeDateTime: RangeDateTimeEntity?, timeTypeCode: ESelectDateType) {
        // DueDateAction is built here, but it saves the range only if processHasDelayTime invokes
        // it.
        TaskBusiness.processHasDelayTime(rangeDateTime, fragment.parentFragmentManager, taskDetail,DueDateAction(taskDetail, rangeDateTime, fragment))
    }

}
