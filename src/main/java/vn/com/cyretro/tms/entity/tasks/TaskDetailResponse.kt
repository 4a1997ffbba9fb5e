/*
 * Models the task-detail payload that Gson reads from JSON: the task with its parent and child
 * tasks, project custom fields and project data, approval lists and status codes, and the reminder
 * settings.
 */
package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

import vn.com.cyretro.tms.entity.clonetask.ProjectDataEntity
import vn.com.cyretro.tms.entity.taskremind.TaskRemindParam

data class TaskDetailResponse(
    @SerializedName("TaskData")
    var taskData: TaskDetailEntity? = null,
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
    var taskRemind: TaskRemindParam? = null,
)
