package vn.com.cyretro.tms.eventbus

/**
 * add task repeat event
 */
class TaskRepeatEvent(
    val isRepeat : Boolean,
    val taskId : Int? = null
)
