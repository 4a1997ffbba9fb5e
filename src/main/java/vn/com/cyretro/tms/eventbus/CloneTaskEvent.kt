package vn.com.cyretro.tms.eventbus

/**
 * Posted with the ID of the task made by a copy.
 */
class CloneTaskEvent(
    val idTask: Int? = null,
)
