/*
 * Holds one print template linked to a project, mapped to and from JSON by Gson; annotated fields
 * use their given wire names, while the unannotated capitalized fields keep their own names as
 * keys.
 */
package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName

import vn.com.cyretro.tms.customview.recyclerviews.Model

class TemplateProjectEntity: Model() {
    //region parameter
    @SerializedName("ProjectID")
    var projectID: Int? = null
    @SerializedName("PrintTemplateID")
    var printTemplateID : Int? = null
    @SerializedName("PrintTemplateName")
    var printTemplateName: String? = null
    var AttachmentPDFName: String? = null
    var AttachmentPDFID: Int? = null
    @SerializedName("AttachmentDocID")
    var attachmentDocID : String? = null
    var AttachmentDocName : String? = null
    var ContentTemplate : String? = null
    @SerializedName("UserID")
    var userID : String? = null
    @SerializedName("Type")
    var type : Int? = null
    //endregion

    // Other names callers use for the properties above.
    var PrintTemplateName: String?
        @JvmName("printTemplateNameAlias")
        get() = printTemplateName
        /**
         * The JVM names keep these accessors from clashing with the getter and setter of
         * printTemplateName; since the alias has no backing field, it adds nothing to the JSON.
         */
        @JvmName("printTemplateNameAliasAssign")
        set(value) {
            printTemplateName = value
        }

}
