package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName
import vn.com.cyretro.tms.entity.clonetask.ProjectDataEntity
import vn.com.cyretro.tms.entity.taskremind.TaskRemindParam

/**
 * Gson fills TaskResult from the JSON key "TaskModel"; every other property uses its own name as
 * the key.
 */
data class TaskDetailResponseV2(
    @SerializedName("TaskModel")
    var TaskResult: TaskDetailEntity? = null,
    var TaskParent: TaskDetailEntity? = null,
    var ProjectCustomField: List<CustomField>,
    var TaskChilds: ArrayList<TaskDetailEntity>,
    var Approval: ArrayList<TaskApproval>? = null,
    var ListTaskApproval: ArrayList<TaskApproval>? = null,
    var IsApprovalFinish: Int? = null,
    var TaskApprovalStatus: Int? = null,
    var personal: Boolean? = null,
    var ProjectData: ProjectDataEntity? = null,
    var TaskRemind: TaskRemindParam? = null
)
