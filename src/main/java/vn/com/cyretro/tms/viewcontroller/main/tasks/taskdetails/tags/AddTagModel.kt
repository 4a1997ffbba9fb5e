package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.tags

import vn.com.cyretro.tms.base.BaseModel

/**
 * Model of the tag screens; the presenter runs its tag calls through the inherited async helper.
 */
class AddTagModel : BaseModel()
