package vn.com.cyretro.tms.eventbus

/**
 * Posted when a project was created.
 */
class AddProjectSuccess

