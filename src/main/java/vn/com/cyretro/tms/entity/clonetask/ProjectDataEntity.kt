package vn.com.cyretro.tms.entity.clonetask

data class ProjectDataEntity(
    var projectID: Int? = null,
    var projectName: String? = null,
)
