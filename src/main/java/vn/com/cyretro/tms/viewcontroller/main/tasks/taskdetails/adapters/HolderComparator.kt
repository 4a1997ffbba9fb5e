package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters

import vn.com.cyretro.tms.entity.tasks.TaskValueEntity

/**
 * Orders the check-ins of a location field newest first (by their time); entries without a time go
 * last.
 */
class HolderComparator : Comparator<TaskValueEntity?> {
    override fun compare(o1: TaskValueEntity?, o2: TaskValueEntity?): Int = compareValues(o2?.time, o1?.time)
}
