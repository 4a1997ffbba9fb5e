/*
 * Pairs an optional task id with an optional new name; the id is fixed after construction, but the
 * name can be replaced.
 */
package vn.com.cyretro.tms.eventbus

class TaskDetailEditNameEvent(
    val taskId: Int? = null,
    var name: String? = null
)
