package vn.com.cyretro.tms.eventbus

/**
 * Posted when an approval of the task changed.
 */
class TaskApprovalUpdateEvent

