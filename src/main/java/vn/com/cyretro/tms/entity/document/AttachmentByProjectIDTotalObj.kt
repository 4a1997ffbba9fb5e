/*
 * Gson-mapped pair of attachment counts, by project and by task, both defaulting to zero.
 */
package vn.com.cyretro.tms.entity.document

import com.google.gson.annotations.SerializedName

data class AttachmentByProjectIDTotalObj(
    @SerializedName("CountByProject")
    var countByProject: Int = 0,
    @SerializedName("CountByTask")
    var countByTask: Int = 0,
)
