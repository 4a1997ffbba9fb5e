package vn.com.cyretro.tms.entity.tasks

/**
 * Every field is nullable and defaults to null, so callers set only the ones they need.
 */
data class ListOtherParamsEntity(
    var Status: String? = null,
    var TaskStatus: Int? = null,
    var PageSize: Int? = null,
    var Offset: Int? = null,
    var ProjectID: Int? = null,
)
