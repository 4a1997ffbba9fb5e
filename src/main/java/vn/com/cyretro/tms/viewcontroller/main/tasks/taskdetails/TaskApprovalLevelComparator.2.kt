package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.entity.tasks.TaskApproval

internal class TaskApprovalLevelComparator : Comparator<TaskApproval> {
    override fun compare(first: TaskApproval?, second: TaskApproval?): Int {
        // Null items or levels sort first. Otherwise the lower level comes earlier.
        return compareValues(first?.level, second?.level)
    }
}
