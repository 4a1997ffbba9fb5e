package vn.com.cyretro.tms.entity.tasks

/**
 * Answer of updateTag.
 */
data class TagResponse(
    var isReload: Boolean? = null,  // true when the task must be loaded again
)
