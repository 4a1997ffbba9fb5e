package vn.com.cyretro.tms.entity.tasks

import vn.com.cyretro.tms.customview.recyclerviews.Model

/**
 * Every field is nullable, so any value that is never set stays null.
 */
class TemplateProjectEntity: Model() {
    //region parameter
    var ProjectID: Int? = null
    var PrintTemplateID : Int? = null
    var PrintTemplateName: String? = null
    var AttachmentPDFName: String? = null
    var AttachmentPDFID: Int? = null
    var AttachmentDocID : String? = null
    var AttachmentDocName : String? = null
    var ContentTemplate : String? = null
    var UserID : String? = null
    var Type : Int? = null
    //endregion
}
