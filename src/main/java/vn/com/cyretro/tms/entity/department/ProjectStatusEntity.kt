package vn.com.cyretro.tms.entity.department

/**
 * Both fields are nullable and default to null, so partial status records are allowed.
 */
data class ProjectStatusEntity(
    var statusID : Int? = null,
    var statusName : String? = null,
    // Other names callers give to the fields above; init copies them over.
    @Transient var idStatus : Int? = null,
    @Transient var titleStatus : String? = null
) {
    init {
        if (statusID == null) statusID = idStatus
        if (statusName == null) statusName = titleStatus
    }
}
