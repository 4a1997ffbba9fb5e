package vn.com.cyretro.tms.entity.taskremind

/**
 * Every field has a default, so it builds with no arguments; isSelect starts false.
 */
data class NotificationRecipientsObj(
    var id : Int?=null,
    var content: String?=null,
    var isSelect: Boolean = false,
    var minuteParam: Int? = null,
    var notificationSetting: Int? = null,
    // Position of the recipient choice in the list.
    var index: Int? = null
)
