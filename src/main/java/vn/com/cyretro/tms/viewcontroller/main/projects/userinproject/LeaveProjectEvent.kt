package vn.com.cyretro.tms.viewcontroller.main.projects.userinproject

/**
 * Posted on the EventBus once the user has left a project.
 */
class LeaveProjectEvent
