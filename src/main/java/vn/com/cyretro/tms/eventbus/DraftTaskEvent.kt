/*
 * Serializable holder of mutable task-draft fields, each starting null, false or an empty list.
 */
package vn.com.cyretro.tms.eventbus

import java.io.Serializable
import java.util.ArrayList

import vn.com.cyretro.tms.entity.kanban.KanbansItem
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

class DraftTaskEvent : Serializable {
    var taskName: String? = null
    var listChoose: ArrayList<String>? = null
    var idTask: Int? = null
    var kanbanItem: KanbansItem? = null
    var project: Project? = null
    var taskParent: TaskDetailEntity? = null
    var isCheckTaskParent: Boolean? = false
    var isCheckTaskChild: Boolean? = false
    /**
     * Never null: each instance gets its own empty list, unlike listChoose.
     */
    var mListChildSubTaskID: ArrayList<Int> = arrayListOf()
}
