/*
 * Gson-bound notification list with a NumberDisplay value. Through the no-argument constructor,
 * data starts as an empty list.
 */
package vn.com.cyretro.tms.entity.notification

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class ListNotificationDataEntity(
    @SerializedName("NumberDisplay")
    var numberDisplay: Int? = null,
    @SerializedName("Data")
    var data: ArrayList<NotificationEntity>? = ArrayList()
)
