/*
 * Sets the task's importance mark to URGENT through the fragment and serves as the consumer of the
 * mark-importance permission check.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.entity.enums.TaskImportanceEnum

internal class UpdateImportanceUrgentAction(private val fragment: TaskDetailFragment) : () -> Unit {
    fun execute() = fragment.updateMarkImportance(TaskImportanceEnum.URGENT)

    override fun invoke() = execute()
}
