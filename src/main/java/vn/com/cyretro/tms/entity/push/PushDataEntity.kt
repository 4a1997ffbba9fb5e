package vn.com.cyretro.tms.entity.push

import java.io.Serializable

/**
 * The data of a push notification, read from the FCM data map and passed on in intents.
 */
data class PushDataEntity(
    var taskID: String? = null,
    var projectID: String? = null,
    var departmentID: String? = null,
    var notificationID: String? = null,
    var actionType: String? = null,
    var action: String? = null,
    // Id of the notification in the tray, set on the device.
    var randomId: Int? = null
) : Serializable
