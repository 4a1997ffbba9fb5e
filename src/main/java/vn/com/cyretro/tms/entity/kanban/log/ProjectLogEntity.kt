/*
 * Project id, name, icon and icon colour, as LogTransferAttachmentEntity refers to projects.
 */
package vn.com.cyretro.tms.entity.kanban.log

data class ProjectLogEntity(
    var projectID: Int? = null,
    var projectName: String? = null,
    var icon: String? = null,
    var iconColor: String? = null,
)
