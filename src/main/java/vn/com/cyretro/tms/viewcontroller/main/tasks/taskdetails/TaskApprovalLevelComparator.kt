/*
 * Orders task approvals by level, ascending. A null approval or a null level sorts before any set
 * level.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import kotlin.comparisons.compareValues

import vn.com.cyretro.tms.entity.tasks.TaskApproval

class TaskApprovalLevelComparator : Comparator<TaskApproval?> {
    override fun compare(o1: TaskApproval?, o2: TaskApproval?): Int = compareValues(o1?.level, o2?.level)
}
