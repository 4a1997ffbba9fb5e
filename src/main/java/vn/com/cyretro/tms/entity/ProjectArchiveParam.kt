package vn.com.cyretro.tms.entity

/**
 * Body of projectArchive: EStatusArchive value of the project.
 */
data class ProjectArchiveParam(
    var projectID: Int? = null,
    var projectStatus: Int? = null,
)
