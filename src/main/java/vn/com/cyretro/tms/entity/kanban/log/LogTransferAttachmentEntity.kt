package vn.com.cyretro.tms.entity.kanban.log

import vn.com.cyretro.tms.entity.files.FileEntity

/**
 * Documents moved between projects: the files and the projects involved.
 */
data class LogTransferAttachmentEntity(
    var listFiles: ArrayList<FileEntity>? = null,
    var project: ProjectLogEntity? = null,
    var listProject: ArrayList<ProjectLogEntity>? = null,
)
