/*
 * Model for the document selection presenter, adding nothing to BaseModel.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.selectdocument

import vn.com.cyretro.tms.base.BaseModel

class SelectSignDocumentModel : BaseModel()
