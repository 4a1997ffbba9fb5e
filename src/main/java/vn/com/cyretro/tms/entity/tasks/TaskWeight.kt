package vn.com.cyretro.tms.entity.tasks

/**
 * All three values are required and immutable, so there is no no-argument constructor.
 */
data class TaskWeight (
    val TaskID: Int,
    val ParentID: Int,
    val Weight: Int
)
