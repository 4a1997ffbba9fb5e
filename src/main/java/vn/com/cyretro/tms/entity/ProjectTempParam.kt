package vn.com.cyretro.tms.entity

/**
 * Paging of the template projects.
 */
class ProjectTempParam(
    var keySearch: String? = null,
    var skip: Int? = null,
    var take: Int? = null,
)
