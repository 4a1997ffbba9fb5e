/*
 * Request body for Gson that pairs an attachment string with a task ID; either field may be left
 * null.
 */
package vn.com.cyretro.tms.entity.documentsign

import com.google.gson.annotations.SerializedName

import androidx.annotation.Keep

@Keep
data class DocumentCloneParam(
    @SerializedName("ListAttachment")
    var listAttachment: String? = null,
    @SerializedName("TaskID")
    var taskID: Int? = null
)
