/*
 * Wraps one required ETaskStatus value, which can be reassigned after construction.
 */
package vn.com.cyretro.tms.eventbus

import vn.com.cyretro.tms.viewcontroller.main.tasks.filters.ETaskStatus

class TaskStatusEvent(
    var event: ETaskStatus
)
