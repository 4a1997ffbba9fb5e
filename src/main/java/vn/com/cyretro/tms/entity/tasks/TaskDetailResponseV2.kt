/*
 * Gson-mapped response for one task's detail: the task, its parent and child tasks, approval lists
 * and flags, project custom fields, project data and the task's reminder. Each property with
 * @SerializedName reads the JSON key given there, while personal has no annotation and is matched
 * by its own name.
 */
package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName
import vn.com.cyretro.tms.entity.clonetask.ProjectDataEntity
import vn.com.cyretro.tms.entity.taskremind.TaskRemindParam

/**
 * Only projectCustomField and taskChilds are non-null and have no default, so any direct
 * construction must pass both.
 */
data class TaskDetailResponseV2(
    @SerializedName("TaskModel")
    var taskResult: TaskDetailEntity? = null,
    @SerializedName("TaskParent")
    var taskParent: TaskDetailEntity? = null,
    @SerializedName("ProjectCustomField")
    var projectCustomField: List<CustomField>,
    @SerializedName("TaskChilds")
    var taskChilds: ArrayList<TaskDetailEntity>,
    @SerializedName("Approval")
    var approval: ArrayList<TaskApproval>? = null,
    @SerializedName("ListTaskApproval")
    var listTaskApproval: ArrayList<TaskApproval>? = null,
    @SerializedName("IsApprovalFinish")
    var isApprovalFinish: Int? = null,
    @SerializedName("TaskApprovalStatus")
    var taskApprovalStatus: Int? = null,
    var personal: Boolean? = null,
    @SerializedName("ProjectData")
    var projectData: ProjectDataEntity? = null,
    @SerializedName("TaskRemind")
    var taskRemind: TaskRemindParam? = null
)
