package vn.com.cyretro.tms.common

object MISAConstant {
    // Reminder times in the reminder summary of a task.
    const val TYPE_TIME_PATTERN_T_TASK = "HH:mm dd/MM/yyyy"
    const val TYPE_TIME_PATTERN_DOT_START = "HH:mm, dd/MM/yyyy"

    // Task status "completed" (EStatus.COMPLETE).
    const val STATUS_COMPLETED_ID = 3
}
