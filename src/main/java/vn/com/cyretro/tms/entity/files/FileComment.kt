package vn.com.cyretro.tms.entity.files

/**
 * Every property has a default, so it can be built with no arguments; OwnerID and UploadView start
 * at 0, all others at null. Changing any var also changes equals and hashCode.
 */
data class FileComment(
    var ApplicationCode: Any? = null,
    var AttachmentID: String? = null,
    var Email: String? = null,
    var FileID: String? = null,
    var FileName: String? = null,
    var FileSize: Long? = null,
    var FileType: String? = null,
    var FullName: String? = null,
    var LastDownloadDate: Any? = null,
    var MasterID: Int? = null,
    var MasterType: Int? = null,
    var OwnerID: Int? = 0,
    var EnumTypeFile: Int? = null,
    var State: Int? = null,
    var StorageType: Int? = null,
    var SyncID: String? = null,
    var TaskID: Int? = null,
    var UploadDate: String? = null,
    var Uploader: String? = null,
    var TenantID: String? = null,
    var src:String? = null,
    var ModifiedBy : String? = null,
    var ModifiedDate : String? = null,
    var CreatedBy : String? = null,
    var CreatedDate : String? = null,
    var EditVersion : String? = null,
    var UploadView : Int? = 0,
    var UserID: String? = null
)
