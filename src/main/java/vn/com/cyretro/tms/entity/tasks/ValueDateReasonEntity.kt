package vn.com.cyretro.tms.entity.tasks

/**
 * Dates stay as strings; every field is optional and defaults to null.
 */
data class ValueDateReasonEntity(
    var EndDate: String? = null,
    var StartDate: String? = null,
    var IsSelectEndTime: Boolean? = null
)
