/*
 * Holds nullable status, paging and project values; Gson maps each to a capitalized JSON key, and
 * TaskStatus keeps its own name.
 */
package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName

data class ListOtherParamsEntity(
    @SerializedName("Status")
    var status: String? = null,
    var TaskStatus: Int? = null,
    @SerializedName("PageSize")
    var pageSize: Int? = null,
    @SerializedName("Offset")
    var offset: Int? = null,
    @SerializedName("ProjectID")
    var projectID: Int? = null,
)
