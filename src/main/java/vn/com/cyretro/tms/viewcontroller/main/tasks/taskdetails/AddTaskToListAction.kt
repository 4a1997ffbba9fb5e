/*
 * Wraps appending one task entity to a shared list as a no-argument callback, so the append
 * happens only when it is invoked.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import java.util.ArrayList

import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

class AddTaskToListAction(
    private val list: ArrayList<TaskDetailEntity>,
    private val entity: TaskDetailEntity
) : () -> Unit {
    fun addTaskToList() {
        list.add(entity)
    }

    override fun invoke() {
        addTaskToList()
    }
}
