package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

/**
 * Appends the entity to the shared list; duplicates are not checked.
 */
class AddTaskToListAction(private val list:ArrayList<TaskDetailEntity>,private val entity:TaskDetailEntity ) : () -> Unit {
    override fun invoke() {
        list.add(entity)
    }
}
