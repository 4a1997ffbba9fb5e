/*
 * Gson model of one attachment record: attachmentID maps to the AttachmentID key, and every other
 * field uses its own name as its JSON key.
 */
package vn.com.cyretro.tms.entity

import com.google.gson.annotations.SerializedName

data class ImageEntity(
    @SerializedName("AttachmentID")
    var attachmentID: String? = null,
    var FileName: String? = null,
    var FileSize: Int? = null,
    var FullName: String? = null,
    var ProjectID: Int? = null,
    var UploadDate: String? = null,
    var UserID: String? = null
)
