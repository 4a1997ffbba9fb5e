package vn.com.cyretro.tms.viewcontroller.department

/**
 * Posted on the EventBus after a project was deleted.
 */
class DeleteProjectEntity(val projectId: Int?)
