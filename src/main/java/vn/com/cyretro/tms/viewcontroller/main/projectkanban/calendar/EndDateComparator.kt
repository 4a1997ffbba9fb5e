/*
 * Orders tasks by endDate with compareValues, so a null task or null end date sorts first.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.calendar

import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

class EndDateComparator<T> : Comparator<TaskDetailEntity?> {
    override fun compare(o1: TaskDetailEntity?, o2: TaskDetailEntity?): Int {
        return compareValues(o1?.endDate, o2?.endDate)
    }
}
