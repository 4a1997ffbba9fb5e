/*
 * Model for the approval detail screen; it adds nothing to BaseModel.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.detail

import vn.com.cyretro.tms.base.BaseModel

class ApprovalDetailModel : BaseModel()
