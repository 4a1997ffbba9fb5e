package vn.com.cyretro.tms.entity.tasks

import java.util.ArrayList

import vn.com.cyretro.tms.entity.clonetask.ProjectDataEntity
import vn.com.cyretro.tms.entity.taskremind.TaskRemindParam

/**
 * ProjectCustomField and TaskChilds have no defaults and are non-nullable, so the constructor
 * requires them; every other field can be left out.
 */
data class TaskDetailResponse(
    var TaskData: TaskDetailEntity? = null,
    var TaskParent: TaskDetailEntity? = null,
    var ProjectCustomField: List<CustomField>,
    var TaskChilds: ArrayList<TaskDetailEntity>,
    var Approval: ArrayList<TaskApproval>? = null,
    var ListTaskApproval: ArrayList<TaskApproval>? = null,
    var IsApprovalFinish: Int? = null,
    var TaskApprovalStatus: Int? = null,
    var personal: Boolean? = null,
    var ProjectData: ProjectDataEntity? = null,
    var TaskRemind: TaskRemindParam? = null,
)
