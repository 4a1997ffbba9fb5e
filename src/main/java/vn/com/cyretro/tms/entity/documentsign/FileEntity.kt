/*
 * File metadata for Gson: a name, a content type and two identifiers.
 */
package vn.com.cyretro.tms.entity.documentsign

import com.google.gson.annotations.SerializedName

import androidx.annotation.Keep

/**
 * Null defaults on all fields give Gson a no-argument constructor to call.
 */
@Keep
data class FileEntity (
    @SerializedName("ContentType")
    var contentType: String? = null,
    @SerializedName("DocumentID")
    var documentID: String? = null,
    @SerializedName("FileIdTMS")
    var fileIdTMS: String? = null,
    @SerializedName("FileName")
    var fileName: String? = null
)
