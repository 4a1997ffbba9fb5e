package vn.com.cyretro.tms.entity.department

/**
 * This is a plain class, so equality compares identity. The keyword defaults to empty and the
 * filters default to null.
 */
class SearchProjectParam(
    var keyWord : String = "",
    var filterType : Int? = null,
    var departmentID : Int? = null,
    var projectStatus : Int? = null
)
