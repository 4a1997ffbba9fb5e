/*
 * Holds one file attachment record as Gson reads and writes it from JSON, with every property
 * mutable and nullable so missing keys stay null. Only ownerID and UploadView default to 0.
 */
package vn.com.cyretro.tms.entity.files

import com.google.gson.annotations.SerializedName

/**
 * Annotated properties keep their JSON key whatever their Kotlin name is. Unannotated ones, such
 * as FileSize, src or UploadView, use the property name itself as the key, so renaming them
 * changes the mapping. Any? fields take whatever type Gson parses for that key.
 */
data class FileComment(
    var ApplicationCode: Any? = null,
    @SerializedName("AttachmentID")
    var attachmentID: String? = null,
    @SerializedName("Email")
    var email: String? = null,
    @SerializedName("FileID")
    var fileID: String? = null,
    @SerializedName("FileName")
    var fileName: String? = null,
    var FileSize: Long? = null,
    @SerializedName("FileType")
    var fileType: String? = null,
    @SerializedName("FullName")
    var fullName: String? = null,
    var LastDownloadDate: Any? = null,
    var MasterID: Int? = null,
    @SerializedName("MasterType")
    var masterType: Int? = null,
    @SerializedName("OwnerID")
    var ownerID: Int? = 0,
    @SerializedName("EnumTypeFile")
    var enumTypeFile: Int? = null,
    @SerializedName("State")
    var state: Int? = null,
    var StorageType: Int? = null,
    var SyncID: String? = null,
    @SerializedName("TaskID")
    var taskID: Int? = null,
    var UploadDate: String? = null,
    var Uploader: String? = null,
    @SerializedName("TenantID")
    var tenantID: String? = null,
    var src:String? = null,
    var ModifiedBy : String? = null,
    var ModifiedDate : String? = null,
    var CreatedBy : String? = null,
    var CreatedDate : String? = null,
    @SerializedName("EditVersion")
    var editVersion : String? = null,
    var UploadView : Int? = 0,
    @SerializedName("UserID")
    var userID: String? = null
)
