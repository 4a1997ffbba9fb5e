package vn.com.cyretro.tms.entity.tasks

import java.util.ArrayList

/**
 * PageData is null when absent, so callers must handle null and empty.
 */
class TaskTagResponse(
    var PageData: ArrayList<TaskTagEntity>? = null
)
