/*
 * Model for the upload presenter that adds nothing to its base class.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.uploaddocument

import vn.com.cyretro.tms.base.BaseModel

class UploadSignDocumentModel : BaseModel {
    constructor() : super()

}
