/*
 * Maps one task record from JSON, with PascalCase keys, into nullable fields for status, dates,
 * IDs and sort orders.
 */
package vn.com.cyretro.tms.entity

import com.google.gson.annotations.SerializedName

/**
 * StartDate and EndDate are typed Any?, so Gson stores whatever JSON value arrives, such as a
 * string, number or null, and callers must check its runtime type.
 */
data class TaskChildsEntity(
    @SerializedName("Status")
    val status: Int? = null,
    @SerializedName("StartDate")
    val startDate: Any? = null,
    @SerializedName("TaskID")
    val taskID: Int? = null,
    @SerializedName("OwnerID")
    val ownerID: String? = null,
    @SerializedName("TaskName")
    val taskName: String? = null,
    @SerializedName("KanbanSortOrder")
    val kanbanSortOrder: Int? = null,
    @SerializedName("ProjectID")
    val projectID: Int? = null,
    @SerializedName("SortOrder")
    val sortOrder: Int? = null,
    @SerializedName("DepartmentID")
    val departmentID: Int? = null,
    @SerializedName("EndDate")
    val endDate: Any? = null,
    @SerializedName("KanbanID")
    val kanbanID: Int? = null
)
