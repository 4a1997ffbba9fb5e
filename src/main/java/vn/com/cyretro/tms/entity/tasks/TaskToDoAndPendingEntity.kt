package vn.com.cyretro.tms.entity.tasks

import java.util.ArrayList

class TaskToDoAndPendingEntity {
    var ListTaskApproval: ArrayList<TaskDetailEntity>? = null
    var ListTaskTodo: ArrayList<TaskDetailEntity>? = null
    /**
     * Totals are stored apart from the lists and may differ from their sizes.
     */
    var TotalTaskApproval: Int? = null
    var TotalTaskToDo: Int? = null
}
