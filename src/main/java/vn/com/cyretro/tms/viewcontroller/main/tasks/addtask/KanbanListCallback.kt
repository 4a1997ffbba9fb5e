/*
 * Saves the picked kanbans on the task's project and selects the first one's ID and column name,
 * which are null when the list is empty. It then calls chooseKanban.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.addtask

import vn.com.cyretro.tms.entity.kanban.KanbansItem

class KanbanListCallback(private val task: DialogAddTask) {
    fun onKanbansSelected(kanbans: ArrayList<KanbansItem>) {
        task.taskItem.project?.kanbans = kanbans
        task.taskItem.kanbanID = kanbans.firstOrNull()?.kanbanID
        task.taskItem.kanbanName = kanbans.firstOrNull()?.columnName
        task.chooseKanban()
    }
}
