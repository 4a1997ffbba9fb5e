package vn.com.cyretro.tms.model

/**
 * A date header of the calendar list.
 */
data class HeaderCalendarEntity(
    var date: String? = null,
    var isSelect: Boolean = false,
) {
    var select: Boolean
        @JvmName("isSelectAlias")
        get() = isSelect
        @JvmName("isSelectAliasAssign")
        set(value) {
            isSelect = value
        }
}
