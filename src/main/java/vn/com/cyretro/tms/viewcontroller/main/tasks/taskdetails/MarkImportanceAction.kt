/*
 * Marks the fragment's current task as important when invoked, without any permission check of its
 * own.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.entity.enums.TaskImportanceEnum

class MarkImportanceAction(
    private val fragment: TaskDetailFragment
) : () -> Unit {
    fun markImportance() {
        fragment.updateMarkImportance(TaskImportanceEnum.IMPORTANCE)
    }

    override fun invoke() {
        markImportance()
    }
}
