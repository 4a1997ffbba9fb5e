package vn.com.cyretro.tms.entity.department

/**
 * This is a plain class, so equality compares identity. The keyword defaults to empty and the
 * filters default to null.
 */
class SearchProjectParam(
    var keyWord : String = "",
    var filterType : Int? = null,
    var departmentID : Int? = null,
    var projectStatus : Int? = null,
    // Other names callers give to the fields above; init copies them over.
    status : Int? = null,
    isSearchProject : Int? = null
) {
    init {
        if (projectStatus == null) projectStatus = status
        if (filterType == null) filterType = isSearchProject
    }
}
