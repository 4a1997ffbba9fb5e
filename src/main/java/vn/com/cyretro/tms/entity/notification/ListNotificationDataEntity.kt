package vn.com.cyretro.tms.entity.notification

import java.util.ArrayList

/**
 * Data starts as an empty list, but an explicit JSON null still overwrites it.
 */
data class ListNotificationDataEntity(
    var NumberDisplay: Int? = null,
    var Data: ArrayList<NotificationEntity>? = ArrayList()
)
