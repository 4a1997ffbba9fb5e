/*
 * Holds one attachment's file name, ID and type, which Gson fills from JSON keys that start with
 * capitals.
 */
package vn.com.cyretro.tms.entity.kanban

import com.google.gson.annotations.SerializedName

data class AttachmentKanban(
    @SerializedName("FileName")
    val fileName: String? = null,
    @SerializedName("AttachmentID")
    val attachmentID: String? = "",
    @SerializedName("FileType")
    val FileType: String? = null,
)
