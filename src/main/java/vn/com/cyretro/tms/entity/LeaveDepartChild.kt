/*
 * Gson model: AreaID is keyed by its own spelling, and the other two fields use capitalized keys.
 */
package vn.com.cyretro.tms.entity

import com.google.gson.annotations.SerializedName

data class LeaveDepartChild(
    var AreaID: Int? = null,
    @SerializedName("ProjectName")
    var projectName: String? = null,
    @SerializedName("SubSystemCode")
    var subSystemCode: String? = null,
)
