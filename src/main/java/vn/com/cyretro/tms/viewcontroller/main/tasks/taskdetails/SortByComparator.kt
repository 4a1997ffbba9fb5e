package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

/**
 * Sub-tasks by sortOrder, then by creation date, so equal orders keep the order they were made in.
 */
class SortByComparator : Comparator<TaskDetailEntity?> {
    override fun compare(o1: TaskDetailEntity?, o2: TaskDetailEntity?): Int {
        val byOrder = compareValues(o1?.sortOrder, o2?.sortOrder)
        return if (byOrder != 0) byOrder else compareValues(o1?.createdDate, o2?.createdDate)
    }
}
