package vn.com.cyretro.tms.entity.filter

/**
 * The created-date range of the board filter.
 */
data class CreateDateFilterEntity(
    var type: String? = null,  // an EDueDate name
    var startDate: String? = null,
    var endDate: String? = null,
)
