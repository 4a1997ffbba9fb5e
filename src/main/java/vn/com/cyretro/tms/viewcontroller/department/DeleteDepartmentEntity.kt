package vn.com.cyretro.tms.viewcontroller.department

/**
 * Posted on the EventBus after a department was deleted.
 */
class DeleteDepartmentEntity(val departmentId: Int?)
