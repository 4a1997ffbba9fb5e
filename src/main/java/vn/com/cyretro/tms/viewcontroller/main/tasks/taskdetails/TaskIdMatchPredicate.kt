/*
 * Matches a task entity whose ID equals the deleted event task's ID. Two null IDs also count as a
 * match.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.eventbus.TaskDeleteEvent

class TaskIdMatchPredicate(private val event: TaskDeleteEvent) : (TaskDetailEntity?) -> Boolean {
    override fun invoke(entity: TaskDetailEntity?): Boolean =
        entity?.taskID == event.task?.taskID
}
