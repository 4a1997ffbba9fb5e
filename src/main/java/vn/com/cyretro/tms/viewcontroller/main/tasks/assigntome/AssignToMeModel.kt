package vn.com.cyretro.tms.viewcontroller.main.tasks.assigntome

import vn.com.cyretro.tms.base.BaseModel

/**
 * Model of one my-tasks list; AssignToMePresenter runs its requests through BaseModel.async.
 */
class AssignToMeModel : BaseModel()
