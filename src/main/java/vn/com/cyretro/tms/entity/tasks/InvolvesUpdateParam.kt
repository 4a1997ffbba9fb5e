package vn.com.cyretro.tms.entity.tasks

/**
 * Every field defaults to null and is mutable, so callers can fill in only the values they need.
 */
data class InvolvesUpdateParam(
    var UserID: String? =null,
    var Email: String? = null,
    var JobPositionName: String? = null,
    var FullName: String? = null,
    var TaskID: Int? = null
)
