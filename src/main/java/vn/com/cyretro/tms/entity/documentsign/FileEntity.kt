package vn.com.cyretro.tms.entity.documentsign

import androidx.annotation.Keep

/**
 * All four fields default to null, so FileEntity() builds with no arguments.
 */
@Keep
data class FileEntity (
    var ContentType: String? = null,
    var DocumentID: String? = null,
    var FileIdTMS: String? = null,
    var FileName: String? = null
)
