package vn.com.cyretro.tms.entity

/**
 * Every field is nullable and defaults to null, so any may be absent.
 */
data class ImageEntity(
    var AttachmentID: String? = null,
    var FileName: String? = null,
    var FileSize: Int? = null,
    var FullName: String? = null,
    var ProjectID: Int? = null,
    var UploadDate: String? = null,
    var UserID: String? = null
)
