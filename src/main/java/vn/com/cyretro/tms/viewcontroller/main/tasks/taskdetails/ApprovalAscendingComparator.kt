package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.entity.tasks.TaskApproval

/**
 * Oldest approval first (by creation date); approvals without a date go first.
 */
class ApprovalAscendingComparator : Comparator<TaskApproval?> {
    override fun compare(o1: TaskApproval?, o2: TaskApproval?): Int = compareValues(o1?.createdDate, o2?.createdDate)
}
