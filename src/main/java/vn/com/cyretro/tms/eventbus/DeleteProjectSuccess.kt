package vn.com.cyretro.tms.eventbus

/**
 * Posted when a project was deleted.
 */
class DeleteProjectSuccess

