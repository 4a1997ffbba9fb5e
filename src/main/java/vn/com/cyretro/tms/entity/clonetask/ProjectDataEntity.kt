package vn.com.cyretro.tms.entity.clonetask

/**
 * Project settings that come with a task detail.
 */
data class ProjectDataEntity(
    var projectID: Int? = null,
    var projectName: String? = null,
    var isAllowsSubTasksDiffer: Any? = null,  // true, 1 or 1.0
    var isAutoProcessTask: Boolean? = null,
    var autoProcessTaskType: Int? = null,
)
