package vn.com.cyretro.tms.entity.tasks

/**
 * Body of taskArchive: archive or restore a task.
 */
class TaskArchiveParam(
    var projectID: Int? = null,
    var taskID: Int? = null,
    var taskStatus: Int? = null,
)
