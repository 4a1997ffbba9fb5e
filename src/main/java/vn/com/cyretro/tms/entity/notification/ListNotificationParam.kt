/*
 * Request parameters for listing notifications. By default it asks for 30 Task items without
 * paging.
 */
package vn.com.cyretro.tms.entity.notification

import com.google.gson.annotations.SerializedName

data class ListNotificationParam(
    var Limit: Int = 30,
    var MaxDate: String,
    var AppCode: String = "Task",
    var IsPaging: Boolean = false,
    @SerializedName("NumberDisplay")
    var numberDisplay: Int = 1,
    var QuickFilter: Int = ALL_NOTIFY
) {
    /**
     * These are mutable vars, and QuickFilter's default reads ALL_NOTIFY each time an object is
     * built.
     */
    companion object {
        var ALL_NOTIFY = 0
        var UNREAD_NOTIFY = 2

    }
}
