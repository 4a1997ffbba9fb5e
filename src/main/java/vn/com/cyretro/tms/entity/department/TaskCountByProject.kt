package vn.com.cyretro.tms.entity.department

/**
 * Every field is required, non-null and read-only. TaskCount is a Float rather than an integer.
 */
data class TaskCountByProject(
    val ProjectID : Int,
    val DepartmentID: Int,
    val ProjectName : String,
    val DepartmentName : String,
    val Status : Int,
    val TaskCount : Float
)
