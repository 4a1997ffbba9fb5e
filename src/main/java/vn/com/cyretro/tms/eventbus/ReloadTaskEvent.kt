package vn.com.cyretro.tms.eventbus

/**
 * Posted when the open task must be reloaded.
 */
class ReloadTaskEvent

