package vn.com.cyretro.tms.viewcontroller.main.tasks

import vn.com.cyretro.tms.base.BaseModel

/**
 * Model of the my-tasks screen; TaskPresenter runs its requests through BaseModel.async.
 */
class TaskModel : BaseModel()
