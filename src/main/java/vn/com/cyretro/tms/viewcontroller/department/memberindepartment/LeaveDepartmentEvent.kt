package vn.com.cyretro.tms.viewcontroller.department.memberindepartment

/**
 * Posted on the EventBus once the user has left a department.
 */
class LeaveDepartmentEvent
