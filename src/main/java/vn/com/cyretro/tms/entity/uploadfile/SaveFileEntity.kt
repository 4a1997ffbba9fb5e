/*
 * Describes a saved file by ID, name, type, size and attachment ID.
 */
package vn.com.cyretro.tms.entity.uploadfile

data class SaveFileEntity(
    var fileID: String? = null,
    var fileName: String? = null,
    var fileType: String? = null,
    var fileSize: Long? = null,
    var attachmentID: String? = null,
)
