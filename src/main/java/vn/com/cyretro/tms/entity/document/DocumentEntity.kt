/*
 * Models one attachment record read by Gson and turns it into a FileModel for the files layer.
 * Properties without @SerializedName (MasterID, ModifiedDate, AttachmentInfor) are matched by
 * their own names. toFileModel first parses the AttachmentInfor JSON string, if any, into an
 * AttachmentInformationObj, then copies the other fields across, several under different names.
 */
package vn.com.cyretro.tms.entity.document

import com.google.gson.annotations.SerializedName

import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.files.AttachmentInformationObj
import vn.com.cyretro.tms.entity.files.FileModel

class DocumentEntity(
    @SerializedName("AttachmentID")
    var attachmentID: String? = null,
    @SerializedName("FileName")
    var fileName: String? = null,
    @SerializedName("FileSize")
    var fileSize: Long? = null,
    @SerializedName("FileType")
    var fileType: String? = null,
    var MasterID: Long? = null,
    @SerializedName("MasterType")
    var masterType: Int? = null,
    @SerializedName("TenantID")
    var tenantID: String? = null,
    @SerializedName("EditVersion")
    var editVersion: String? = null,
    @SerializedName("CreatedDate")
    var createdDate: String? = null,
    @SerializedName("CreatedBy")
    var createdBy: String? = null,
    var ModifiedDate: String? = null,
    @SerializedName("ModifiedBy")
    var modifiedBy: String? = null,
    @SerializedName("FullName")
    var fullName: String? = null,
    @SerializedName("UserID")
    var userID: String? = null,
    @SerializedName("TaskID")
    var taskID: Int? = null,
    @SerializedName("TaskName")
    var taskName: String? = null,
    var AttachmentInfor: String? = null,

    ) {
    fun toFileModel(): FileModel {
        var attachmentInformationObj: AttachmentInformationObj? = null
        // A null AttachmentInfor skips the converter entirely, so the resulting FileModel carries
        // a null AttachmentInfoObj.
        if (AttachmentInfor != null) {
            attachmentInformationObj = MISACommon.convertJsonToObject(
                AttachmentInfor!!,
                AttachmentInformationObj::class.java
            )
        }
        // Fields do not map one to one: createdBy takes userID, ModifiedDate takes createdDate,
        // modifiedBy takes createdBy, LastModifiedDate takes ModifiedDate, ModifiedName takes
        // modifiedBy and AttachmentInformation takes fullName. MasterID is narrowed from Long with
        // toInt, so a value past the Int range wraps; for example, 2147483648 becomes -2147483648.
        return FileModel(
            fileName = fileName,
            FileID = attachmentID,
            AttachmentFileName = taskName,
            taskID = taskID,
            createdDate = createdDate,
            createdBy = userID,
            fullName = fullName,
            attachmentID = attachmentID,
            fileSize = fileSize,
            FileType = fileType,
            MasterID = MasterID?.toInt(),
            masterType = masterType,
            tenantID = tenantID,
            editVersion = editVersion,
            ModifiedDate = createdDate,
            modifiedBy = createdBy,
            LastModifiedDate = ModifiedDate,
            ModifiedName = modifiedBy,
            AttachmentInformation = fullName,
            AttachmentInfoObj = attachmentInformationObj
        )
    }
}
