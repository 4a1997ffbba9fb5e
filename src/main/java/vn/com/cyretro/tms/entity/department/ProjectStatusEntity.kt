package vn.com.cyretro.tms.entity.department

/**
 * Both fields are nullable and default to null, so partial status records are allowed.
 */
data class ProjectStatusEntity(
    var statusID : Int? = null,
    var statusName : String? = null
)
