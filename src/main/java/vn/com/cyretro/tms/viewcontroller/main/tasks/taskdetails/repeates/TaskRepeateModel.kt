/*
 * Model of the repeat screen, adding nothing to what BaseModel provides.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.repeates

import vn.com.cyretro.tms.base.BaseModel

class TaskRepeateModel : BaseModel()
