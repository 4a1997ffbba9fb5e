/*
 * Saves loaded kanban columns on the task's project when one exists and preselects the first
 * column's ID and name, which are null for an empty list. It then calls chooseKanban.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.drafttask

import vn.com.cyretro.tms.entity.kanban.KanbansItem

class KanbansLoadedCallback(private val task: DialogAddDraftTask) : (ArrayList<KanbansItem>) -> Unit {
    override fun invoke(kanbans: ArrayList<KanbansItem>) {
        task.taskItem.project?.kanbans = kanbans
        task.taskItem.kanbanID = kanbans.firstOrNull()?.kanbanID
        task.taskItem.kanbanName = kanbans.firstOrNull()?.columnName
        task.chooseKanban()
    }
}
