/*
 * Model for the approval list screen; it adds nothing to BaseModel.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.list

import vn.com.cyretro.tms.base.BaseModel

class ApprovalListModel : BaseModel()
