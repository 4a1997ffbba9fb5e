package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import vn.com.cyretro.tms.common.MISACommon

/**
 * UserID is taken from the cached user when each instance is created, not when it is sent. State
 * is UPDATE unless set otherwise.
 */
class RemindTask(
    // ID người dùng hiện tại
    @SerializedName("UserID")
    var userID: String? = MISACommon.cacheUser.userID,

    //ID task
    @SerializedName("TaskID")
    var taskID: Int? = null,

    //IsRemind: nhận giá trị True hoặc False để xác định có nhắc hay không.
    @SerializedName("IsRemind")
    var isRemind: Boolean = false,

    //ReminderType: xác định loại (cố định or tương đối)
    @SerializedName("ReminderType")
    var reminderType: Int? = null,

    //ReminderDeadline: nhận giá trị âm, dương hoặc Null để xác định loại (âm: trước ; dương: sau ; Null: đúng)
    @SerializedName("ReminderDeadline")
    var reminderDeadline: Int? = null,

    //ReminderStartTime: thời điểm bắt đầu nhắc
    @SerializedName("ReminderStartTime")
    var reminderStartTime: Int? = null,

    //Mặc định là UPDATE
    @SerializedName("State")
    var state: Int? = EnumStateRemind.UPDATE.value
) : Serializable
