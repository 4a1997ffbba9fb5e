package vn.com.cyretro.tms.entity.taskremind

/**
 * Param đặt nhắc việc/cảnh báo việc quá hạn
 */
data class TaskRemindParam(
    var Isremind: Boolean? = null,
    var IsRemind: Boolean? = null,
    var IsReminderDeadlineOptional: Boolean = false,
    var IsReminderStartOptional: Boolean = false,
    var IsReminderTimeOptional: Boolean = false,
    var ListReminderDeadlineOption: String? = null,
    var ListReminderStartTimeOption: String? = null,
    var NotificationSetting: String? =null,
    var ReminderDeadlineTime: String? =null,
    var ReminderBeforeStartTime: String? = null,
    var RemindTimeType: Int? = null,
    var TaskID: Int? = null,
    var State: Int? = null,
    var RemindConfig: String? = null,
    var TaskRemindID: Int? = null,

)
