package vn.com.cyretro.tms.entity.filter

/**
 * The start-date range of the board filter.
 */
data class StartDateFilterEntity(
    var type: String? = null,  // an EDueDate name
    var startDate: String? = null,
    var endDate: String? = null,
)
