package vn.com.cyretro.tms.eventbus

import vn.com.cyretro.tms.entity.tasks.TaskGetParam

/**
 * add event lọc công việc
 */
class TaskFilterEvent(
    val filter : TaskGetParam? = null
)
