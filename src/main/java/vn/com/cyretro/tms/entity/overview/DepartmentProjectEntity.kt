/*
 * Carries task counts for one parent entry, read by Gson under the JSON keys in each
 * @SerializedName.
 */
package vn.com.cyretro.tms.entity.overview

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so Kotlin emits a no-argument constructor: Gson then keeps 0.0 for
 * missing counts, but an explicit JSON null gives null.
 */
data class DepartmentProjectEntity(
        @SerializedName("ParentID")
        var parentID: Int? = null,

        @SerializedName("ParentName")
        var parentName: String? = null,

        @SerializedName("IsDepartment")
        var isDepartment: Any? = null,

        @SerializedName("TaskDoneEarly")
        var taskDoneEarly: Double? = 0.0,

        @SerializedName("TaskDone")
        var taskDone: Double? = 0.0,

        @SerializedName("TaskDoneExpired")
        var taskDoneExpired: Double? = 0.0,

        @SerializedName("TaskNotApproval")
        var taskNotApproval: Double? = 0.0,

        @SerializedName("TaskNotDone")
        var taskNotDone: Double? = 0.0,

        @SerializedName("TaskExpired")
        var taskExpired: Double? = 0.0,
)
