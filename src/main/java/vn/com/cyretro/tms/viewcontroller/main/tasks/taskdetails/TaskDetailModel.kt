package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.base.BaseModel

/**
 * Model of the task detail screen; the presenter runs its calls through the inherited async helpers.
 */
class TaskDetailModel : BaseModel()
