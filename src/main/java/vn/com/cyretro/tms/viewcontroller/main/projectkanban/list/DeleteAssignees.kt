/*
 * Removes assignees from a set of tasks by collecting their task IDs, in list order, into one
 * AssignerDeleteParam and sending it through the fragment's presenter as a single request.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.list

import vn.com.cyretro.tms.entity.tasks.AssignerDeleteParam
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

internal class DeleteAssignees(private val tasks: ArrayList<TaskDetailEntity>, private val fragment: ListFragment):
    () -> Unit {

    override fun invoke() {
        deleteAssignees()
    }

    private fun deleteAssignees() {
        val listTaskID = ArrayList<Int>()
        for (task in tasks) {
            // A task without an ID adds 0 instead of being skipped, so the list keeps one entry
            // per task.
            listTaskID.add(task?.taskID ?: 0)
        }
        fragment.mPresenter.deleteAssigneeMultipleTask(AssignerDeleteParam(listTask = listTaskID))
    }
}
