package vn.com.cyretro.tms.eventbus

/**
 * Posted when a project was created from a template.
 */
class AddProjectTempEvent

