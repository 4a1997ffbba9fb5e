/*
 * Pairs an optional task id with an optional description; the id is fixed after construction, but
 * the description can be replaced.
 */
package vn.com.cyretro.tms.eventbus

class TaskDetailAddDescriptionEvent(
    val taskId: Int? = null,
    var description: String? = null
)
