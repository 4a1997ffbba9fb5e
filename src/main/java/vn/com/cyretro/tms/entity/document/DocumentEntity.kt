package vn.com.cyretro.tms.entity.document

import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.files.AttachmentInformationObj
import vn.com.cyretro.tms.entity.files.FileModel

class DocumentEntity(
    var AttachmentID: String? = null,
    var FileName: String? = null,
    var FileSize: Long? = null,
    var FileType: String? = null,
    var MasterID: Long? = null,
    var MasterType: Int? = null,
    var TenantID: String? = null,
    var EditVersion: String? = null,
    var CreatedDate: String? = null,
    var CreatedBy: String? = null,
    var ModifiedDate: String? = null,
    var ModifiedBy: String? = null,
    var FullName: String? = null,
    var UserID: String? = null,
    var TaskID: Int? = null,
    var TaskName: String? = null,
    var AttachmentInfor: String? = null,

    ) {
    /**
     * Builds a FileModel. AttachmentID fills both FileID and AttachmentID, and FullName fills both
     * FullName and AttachmentInformation.
     */
    fun toFileModel(): FileModel {
        var attachmentInformationObj: AttachmentInformationObj? = null
        // Without AttachmentInfor, AttachmentInfoObj stays null.
        if (AttachmentInfor != null) {
            attachmentInformationObj = MISACommon.convertJsonToObject(
                AttachmentInfor!!,
                AttachmentInformationObj::class.java
            )
        }
        // Fields are not copied name for name. TaskName becomes AttachmentFileName, UserID becomes
        // CreatedBy, CreatedDate becomes ModifiedDate, and ModifiedDate/ModifiedBy become
        // LastModifiedDate/ModifiedName. MasterID is narrowed with toInt, which keeps only the low
        // 32 bits.
        return FileModel(
            FileName = FileName,
            FileID = AttachmentID,
            AttachmentFileName = TaskName,
            TaskID = TaskID,
            CreatedDate = CreatedDate,
            CreatedBy = UserID,
            FullName = FullName,
            AttachmentID = AttachmentID,
            FileSize = FileSize,
            FileType = FileType,
            MasterID = MasterID?.toInt(),
            MasterType = MasterType,
            TenantID = TenantID,
            EditVersion = EditVersion,
            ModifiedDate = CreatedDate,
            ModifiedBy = CreatedBy,
            LastModifiedDate = ModifiedDate,
            ModifiedName = ModifiedBy,
            AttachmentInformation = FullName,
            AttachmentInfoObj = attachmentInformationObj
        )
    }
}
