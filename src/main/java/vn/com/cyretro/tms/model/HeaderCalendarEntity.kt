package vn.com.cyretro.tms.model

/**
 * A date header of the calendar list.
 */
data class HeaderCalendarEntity(
    var date: String? = null,
    var isSelect: Boolean = false,
)
