package vn.com.cyretro.tms.entity.taskremind

import com.google.gson.annotations.SerializedName

/**
 * Param đặt nhắc việc/cảnh báo việc quá hạn
 */
data class TaskRemindParam(
    @SerializedName("Isremind")
    var isremind: Boolean? = null,
    @SerializedName("IsRemind")
    var isRemind: Boolean? = null,
    @SerializedName("IsReminderDeadlineOptional")
    var isReminderDeadlineOptional: Boolean = false,
    @SerializedName("IsReminderStartOptional")
    var isReminderStartOptional: Boolean = false,
    @SerializedName("IsReminderTimeOptional")
    var isReminderTimeOptional: Boolean = false,
    @SerializedName("ListReminderDeadlineOption")
    var listReminderDeadlineOption: String? = null,
    @SerializedName("ListReminderStartTimeOption")
    var listReminderStartTimeOption: String? = null,
    @SerializedName("NotificationSetting")
    var notificationSetting: String? =null,
    @SerializedName("ReminderDeadlineTime")
    var reminderDeadlineTime: String? =null,
    @SerializedName("ReminderBeforeStartTime")
    var reminderBeforeStartTime: String? = null,
    @SerializedName("RemindTimeType")
    var remindTimeType: Int? = null,
    @SerializedName("TaskID")
    var taskID: Int? = null,
    @SerializedName("State")
    var state: Int? = null,
    @SerializedName("RemindConfig")
    var remindConfig: String? = null,
    var TaskRemindID: Int? = null,

)
