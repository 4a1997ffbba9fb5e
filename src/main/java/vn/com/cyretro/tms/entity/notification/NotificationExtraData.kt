/*
 * Plain holder for a project ID, an action string and a task ID.
 */
package vn.com.cyretro.tms.entity.notification

class  NotificationExtraData (
    var ProjectID: Int? = null,
    var Action: String? = null,
    var TaskID: String? = null,
)
