/*
 * Orders activity logs by log time, ascending. A null log, or a log with no time, sorts first.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import kotlin.comparisons.compareValues

import vn.com.cyretro.tms.entity.tasks.TaskActivityLogEntity

class TaskLogTimeComparator : Comparator<TaskActivityLogEntity?> {
    override fun compare(o1: TaskActivityLogEntity?, o2: TaskActivityLogEntity?): Int = compareValues(o1?.logTime, o2?.logTime)
}
