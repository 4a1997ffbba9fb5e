/*
 * Function object run with a delay reason string: it sets the application delay-reason flag to
 * true, saves delay history for the given range and task, then reports false.
 */
package vn.com.cyretro.tms.model

import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.entity.RangeDateTimeEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

class DelayReasonCallback(
    private val rangeDateTime: RangeDateTimeEntity,
    private val taskDetail: TaskDetailEntity?,
    private val callBack: ((Boolean) -> Unit)?
) : (String) -> Unit {
    override fun invoke(it: String) {
        TMSApplication.setReasonDelayDeadline(true)
        TaskBusiness.saveTaskDelayHistory(rangeDateTime, taskDetail, it)
        callBack?.invoke(false)
    }
}
