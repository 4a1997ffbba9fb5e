package vn.com.cyretro.tms.entity.tasks

import java.io.Serializable
import vn.com.cyretro.tms.common.MISACommon

/**
 * UserID is taken from the cached user when each instance is created, not when it is sent. State
 * is UPDATE unless set otherwise.
 */
class RemindTask(
    // ID người dùng hiện tại
    var UserID: String? = MISACommon.cacheUser.userID,

    //ID task
    var TaskID: Int? = null,

    //IsRemind: nhận giá trị True hoặc False để xác định có nhắc hay không.
    var IsRemind: Boolean = false,

    //ReminderType: xác định loại (cố định or tương đối)
    var ReminderType: Int? = null,

    //ReminderDeadline: nhận giá trị âm, dương hoặc Null để xác định loại (âm: trước ; dương: sau ; Null: đúng)
    var ReminderDeadline: Int? = null,

    //ReminderStartTime: thời điểm bắt đầu nhắc
    var ReminderStartTime: Int? = null,

    //Mặc định là UPDATE
    var State: Int? = EnumStateRemind.UPDATE.value
) : Serializable
