/*
 * Plain holder for a project ID with project and task names.
 */
package vn.com.cyretro.tms.entity.notification

class NotificationGroupRawData(
    var ProjectID: Int? = null,
    var ProjectName: String? = null,
    var TaskName: String? = null
) {
}
