package vn.com.cyretro.tms.entity.filter

/**
 * A date range of the board filter.
 */
data class DueDateFilterEntity(
    var from: String? = null,
    var to: String? = null,
)
