package vn.com.cyretro.tms.viewcontroller.main.projectkanban.list

import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

/**
 * Orders the child tasks of a task detail by their sortOrder; a child without one goes last.
 */
class DetailSubtaskComparator : Comparator<TaskDetailEntity?> {
    override fun compare(first: TaskDetailEntity?, second: TaskDetailEntity?): Int {
        val firstOrder = first?.sortOrder ?: Int.MAX_VALUE
        val secondOrder = second?.sortOrder ?: Int.MAX_VALUE
        return firstOrder.compareTo(secondOrder)
    }
}
