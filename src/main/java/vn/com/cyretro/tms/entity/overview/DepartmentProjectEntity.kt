package vn.com.cyretro.tms.entity.overview

/**
 * Property names double as JSON keys, so renaming one breaks parsing unless a SerializedName keeps
 * the key.
 */
data class DepartmentProjectEntity(
        var ParentID: Int? = null,

        var ParentName: String? = null,

        var IsDepartment: Any? = null,

        var TaskDoneEarly: Double? = 0.0,

        var TaskDone: Double? = 0.0,

        var TaskDoneExpired: Double? = 0.0,

        var TaskNotApproval: Double? = 0.0,

        var TaskNotDone: Double? = 0.0,

        var TaskExpired: Double? = 0.0,
)
