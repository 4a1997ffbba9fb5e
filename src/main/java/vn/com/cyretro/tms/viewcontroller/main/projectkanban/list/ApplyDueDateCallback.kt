/*
 * Applies a chosen due-date range to one task once the delay-time check calls back: it hands the
 * range to the caller's callback, writes it into the task, redraws the list and then sends the
 * update, with DueDateUpdateCallback reporting a failure.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.list

import android.annotation.SuppressLint
import vn.com.cyretro.tms.entity.RangeDateTimeEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.model.TaskBusiness

internal class ApplyDueDateCallback(private val callback: ((rangeDateTime: RangeDateTimeEntity?) -> Unit)?, private val rangeDateTime: RangeDateTimeEntity?, private val taskDetail: TaskDetailEntity,private val fragment: ListFragment) : (Boolean) -> Unit {
    /**
     * The Boolean argument is not read, so every invocation applies the change.
     */
    override fun invoke(p1: Boolean) {
        applyDueDateChange()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun applyDueDateChange(){
        callback?.invoke(rangeDateTime)
        taskDetail.timeRange = rangeDateTime
        fragment.adapter?.notifyDataSetChanged()
        TaskBusiness.updateDueDate(taskDetail, rangeDateTime, DueDateUpdateCallback(fragment))
    }
}
