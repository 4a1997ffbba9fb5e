package vn.com.cyretro.tms.entity.uploadfile

import com.google.gson.annotations.SerializedName

/**
 * One attachment record saved with a task, comment or project (SaveListFile).
 * The first eighteen parameters are passed by position.
 */
data class SaveFileObject(
    @SerializedName("FileID")
    var fileID: String? = null,
    @SerializedName("AttachmentTransactionID")
    var attachmentTransactionID: String? = null,
    @SerializedName("TransactionID")
    var transactionID: String? = null,
    @SerializedName("FileName")
    var fileName: String? = null,
    @SerializedName("FileType")
    var fileType: String? = null,
    @SerializedName("FileSize")
    var fileSize: Long? = null,
    @SerializedName("MasterID")
    var masterID: Int? = null,
    @SerializedName("MasterType")
    var masterType: Int? = null,
    @SerializedName("CreatedByFullName")
    var createdByFullName: String? = null,
    @SerializedName("Description")
    var description: String? = null,
    @SerializedName("TenantID")
    var tenantID: String? = null,
    @SerializedName("CreatedDate")
    var createdDate: String? = null,
    @SerializedName("CreatedBy")
    var createdBy: String? = null,
    @SerializedName("ModifiedDate")
    var modifiedDate: String? = null,
    @SerializedName("ModifiedBy")
    var modifiedBy: String? = null,
    @SerializedName("EditVersion")
    var editVersion: String? = null,
    @SerializedName("State")
    var state: Int? = null,
    @SerializedName("OldData")
    var oldData: String? = null,
    @SerializedName("SourceID")
    var sourceID: Any? = null,
    @SerializedName("AttachmentID")
    var attachmentID: String? = null,
    @SerializedName("ActionType")
    var actionType: Int? = null,
    @SerializedName("BucketName")
    var bucketName: String? = null,
    @SerializedName("DbObjectTypeID")
    var dbObjectTypeID: Int? = null,
    @SerializedName("DbObjectID")
    var dbObjectID: Int? = null,
    @SerializedName("AttachmentType")
    var attachmentType: Int? = null,
    @SerializedName("ApplicationID")
    var applicationID: Int? = null,
    @SerializedName("PublibUrl")
    var publibUrl: Any? = null,
    @SerializedName("LastView")
    var lastView: Any? = null,
    @SerializedName("UploaderName")
    var uploaderName: String? = null,
    @SerializedName("LastUpload")
    var lastUpload: String? = null,
    @SerializedName("IsDeleted")
    var isDeleted: Int? = null,
    @SerializedName("ObjectName")
    var objectName: String? = null,
    @SerializedName("EntityType")
    var entityType: Int? = null,
    @SerializedName("EntityId")
    var entityId: Int? = null,
    @SerializedName("CreatedById")
    var createdById: String? = null,
    @SerializedName("Permission")
    var permission: Int? = null,
    @SerializedName("FolderId")
    var folderId: String? = null,
    @Transient var fileId: String? = null
) {
    init {
        if (fileID == null) fileID = fileId
    }
}
