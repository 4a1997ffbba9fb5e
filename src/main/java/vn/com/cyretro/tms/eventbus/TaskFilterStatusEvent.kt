package vn.com.cyretro.tms.eventbus

import vn.com.cyretro.tms.viewcontroller.main.tasks.filters.EStatusTask

/**
 * add event lọc công việc theo status
 */
class TaskFilterStatusEvent(
    var eStatusTask: EStatusTask
)
