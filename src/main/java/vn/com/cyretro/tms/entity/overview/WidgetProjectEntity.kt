/*
 * Gson model of a project entry; IsSystem is typed Any, so any JSON value type is accepted.
 */
package vn.com.cyretro.tms.entity.overview

import com.google.gson.annotations.SerializedName

data class WidgetProjectEntity (
    @SerializedName("ProjectID")
    var projectID: Int? = null,
    @SerializedName("ProjectName")
    var projectName : String? = null,

    @SerializedName("IsSystem")
    var isSystem: Any? = null
)
