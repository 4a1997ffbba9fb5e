package vn.com.cyretro.tms.viewcontroller.main.tasks.drafttask

import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

/**
 * Orders the subtasks of the task being cloned by sortOrder; a subtask without one goes last.
 */
class DraftTaskDetailComparator : Comparator<TaskDetailEntity?> {
    override fun compare(first: TaskDetailEntity?, second: TaskDetailEntity?): Int {
        val firstOrder = first?.sortOrder ?: Int.MAX_VALUE
        val secondOrder = second?.sortOrder ?: Int.MAX_VALUE
        return firstOrder.compareTo(secondOrder)
    }
}
