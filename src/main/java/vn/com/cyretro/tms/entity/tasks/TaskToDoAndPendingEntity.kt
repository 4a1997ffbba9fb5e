/*
 * Gson target holding two task lists, one awaiting approval and one to do, each with a separate
 * total read from its own key rather than counted from the list.
 */
package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class TaskToDoAndPendingEntity {
    @SerializedName("ListTaskApproval")
    var listTaskApproval: ArrayList<TaskDetailEntity>? = null
    @SerializedName("ListTaskTodo")
    var listTaskTodo: ArrayList<TaskDetailEntity>? = null
    @SerializedName("TotalTaskApproval")
    var totalTaskApproval: Int? = null
    @SerializedName("TotalTaskToDo")
    var totalTaskToDo: Int? = null
}
