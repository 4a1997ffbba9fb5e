package vn.com.cyretro.tms.entity

/**
 * All three fields are optional and default to null.
 */
data class LeaveDepartChild(
    var AreaID: Int? = null,
    var ProjectName: String? = null,
    var SubSystemCode: String? = null,
)
