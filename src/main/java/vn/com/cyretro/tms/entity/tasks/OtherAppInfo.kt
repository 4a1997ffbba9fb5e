/*
 * Read-only holder of a name, process link, run ID and status, each nullable and filled by Gson
 * from capitalized keys.
 */
package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName

data class OtherAppInfo(
    @SerializedName("FullName")
    val fullName: String? = null,
    @SerializedName("ProcessLink")
    val processLink: String? = null,
    @SerializedName("ProcessRunID")
    val processRunID: String? = null,
    @SerializedName("Status")
    val status: String? = null
)
