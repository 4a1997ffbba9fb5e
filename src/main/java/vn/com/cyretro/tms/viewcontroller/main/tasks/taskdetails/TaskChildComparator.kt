package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

/**
 * Sub-tasks in their saved order (sortOrder ascending); sub-tasks without an order go first.
 */
class TaskChildComparator : Comparator<TaskDetailEntity?> {
    override fun compare(o1: TaskDetailEntity?, o2: TaskDetailEntity?): Int = compareValues(o1?.sortOrder, o2?.sortOrder)
}
