/*
 * Adds nothing to BaseModel; the presenter uses it only through async.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.signrequest

import vn.com.cyretro.tms.base.BaseModel

class SignRequestModel : BaseModel()
