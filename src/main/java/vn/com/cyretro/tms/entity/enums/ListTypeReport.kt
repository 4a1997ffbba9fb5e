package vn.com.cyretro.tms.entity.enums

/**
 * Every field defaults to null, so an empty instance is valid.
 */
data class ListTypeReport (
    var projectID: Int? = null,
    var departmentID: Int? = null,
    var formDate: String? = null,
    var toDate: String? = null,
    var type: Int? = null,
    var Status: Int? = null,
    var Option: Int? = null
)
