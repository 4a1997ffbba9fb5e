package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.entity.tasks.TaskApproval

/**
 * Newest approval first (by creation date); approvals without a date go last.
 */
class ApprovalDescendingComparator : Comparator<TaskApproval?> {
    override fun compare(o1: TaskApproval?, o2: TaskApproval?): Int = compareValues(o2?.createdDate, o1?.createdDate)
}
