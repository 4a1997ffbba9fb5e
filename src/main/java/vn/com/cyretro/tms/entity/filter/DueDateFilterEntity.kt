package vn.com.cyretro.tms.entity.filter

/**
 * A date range of the board filter: an EDueDate name as type, and the bounds as server dates.
 * The bounds are also passed as from and to.
 */
data class DueDateFilterEntity(
    var type: String? = null,
    var startDate: String? = null,
    var endDate: String? = null,
    @Transient var from: String? = null,
    @Transient var to: String? = null
) {
    init {
        if (startDate == null) startDate = from
        if (endDate == null) endDate = to
    }
}
