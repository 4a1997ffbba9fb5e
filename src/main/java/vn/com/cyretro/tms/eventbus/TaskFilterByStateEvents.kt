package vn.com.cyretro.tms.eventbus

/**
 * Posted when the task state filter changed.
 */
class TaskFilterByStateEvents

