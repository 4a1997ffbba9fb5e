/*
 * An attachment record with a nullable field for each key of a saved file. Its only logic fills
 * fileID from the constructor parameter fileId when fileID was not given, so callers may pass
 * either spelling.
 */
package vn.com.cyretro.tms.entity.uploadfile

/**
 * One attachment record saved with a task, comment or project (SaveListFile).
 * The first eighteen parameters are passed by position.
 */
data class SaveFileObject(
    var fileID: String? = null,
    var attachmentTransactionID: String? = null,
    var transactionID: String? = null,
    var fileName: String? = null,
    var fileType: String? = null,
    var fileSize: Long? = null,
    var masterID: Int? = null,
    var masterType: Int? = null,
    var createdByFullName: String? = null,
    var description: String? = null,
    var tenantID: String? = null,
    var createdDate: String? = null,
    var createdBy: String? = null,
    var modifiedDate: String? = null,
    var modifiedBy: String? = null,
    var editVersion: String? = null,
    var state: Int? = null,
    var oldData: String? = null,
    var sourceID: Any? = null,
    var attachmentID: String? = null,
    var actionType: Int? = null,
    var bucketName: String? = null,
    var dbObjectTypeID: Int? = null,
    var dbObjectID: Int? = null,
    var attachmentType: Int? = null,
    var applicationID: Int? = null,
    var publibUrl: Any? = null,
    var lastView: Any? = null,
    var uploaderName: String? = null,
    var lastUpload: String? = null,
    var isDeleted: Int? = null,
    var objectName: String? = null,
    var entityType: Int? = null,
    var entityId: Int? = null,
    var createdById: String? = null,
    var permission: Int? = null,
    var folderId: String? = null,
    @Transient var fileId: String? = null
) {
    /**
     * Runs once, at construction. A later change to fileId, whose field is marked transient, no
     * longer reaches fileID. SaveFileObject(fileId = "a") has fileID "a", while
     * SaveFileObject(fileID = "b", fileId = "a") keeps "b".
     */
    init {
        if (fileID == null) fileID = fileId
    }
}
