/*
 * Model for the apply-template screen; it adds no members to BaseModel.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.applytemplatedocument

import vn.com.cyretro.tms.base.BaseModel

class ApplyTemplateDocumentModel : BaseModel (){
}
