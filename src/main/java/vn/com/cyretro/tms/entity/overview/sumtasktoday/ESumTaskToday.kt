package vn.com.cyretro.tms.entity.overview.sumtasktoday

import android.content.Context
import vn.com.cyretro.tms.R

/**
 * The counters of today's task card; the names are the keys of the counts, textId the tab title.
 */
enum class ESumTaskToday(val textId: Int) {
    TotalTaskDue(R.string.sum_task_today_due),
    TotalTaskExpire(R.string.sum_task_today_expire),
    TotalTaskAssign(R.string.sum_task_today_assign),
    TotalTaskDueSoon(R.string.sum_task_today_due_soon),
    TotalTaskPending(R.string.sum_task_today_pending);

    fun getText(context: Context): String = context.getString(textId)
}
