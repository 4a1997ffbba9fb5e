/*
 * Describes one project's task count within its department, read from JSON through Gson.
 */
package vn.com.cyretro.tms.entity.department

import com.google.gson.annotations.SerializedName

/**
 * Gson reads each property from the capitalized JSON key named in its SerializedName annotation.
 */
data class TaskCountByProject(
    @SerializedName("ProjectID")
    val projectID : Int,
    @SerializedName("DepartmentID")
    val departmentID: Int,
    @SerializedName("ProjectName")
    val projectName : String,
    @SerializedName("DepartmentName")
    val departmentName : String,
    @SerializedName("Status")
    val status : Int,
    @SerializedName("TaskCount")
    val taskCount : Float
)
