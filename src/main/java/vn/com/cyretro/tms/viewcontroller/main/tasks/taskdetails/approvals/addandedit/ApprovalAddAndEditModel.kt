/*
 * An empty subclass of BaseModel, with no members of its own.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.addandedit

import vn.com.cyretro.tms.base.BaseModel

class ApprovalAddAndEditModel : BaseModel()
