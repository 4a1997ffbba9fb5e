package vn.com.cyretro.tms.eventbus

/** The reminder event stands under this name in some imports. */
typealias TaskRemindEvent = vn.com.cyretro.tms.entity.taskremind.TaskRemindEvent
