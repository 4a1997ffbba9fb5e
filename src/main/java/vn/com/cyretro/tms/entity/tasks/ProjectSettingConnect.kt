/*
 * Holds a project's connection settings as Gson reads them from JSON; most keys bind by their
 * capitalized property names, while ProjectID and State map onto lowercase properties.
 */
package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, so any key missing from the JSON stays null.
 */
data class ProjectSettingConnect(
    val AppCode: String? = null,
    val CreatedBy: Any? = null,
    val CreatedDate: String? = null,
    val EditVersion: Any? = null,
    val IsDisplay: Boolean? = null,
    val ListDataRelated: String? = null,
    val ModifiedBy: Any? = null,
    val ModifiedDate: String? = null,
    val OldData: Any? = null,
    val PassWarningCode: Any? = null,
    @SerializedName("ProjectID")
    val projectID: Int? = null,
    val ProjectSettingConnectID: Int? = null,
    @SerializedName("State")
    val state: Int? = null,
    val TenantID: String? = null
) {
    // The names the CRM section reads these under.
    val isDisplay: Boolean?
        get() = IsDisplay

    /**
     * Both this and ListDataRelated would compile to getListDataRelated, so the JVM name is
     * changed to avoid a clash; isDisplay needs no rename because it compiles to isDisplay, not
     * getIsDisplay.
     */
    val listDataRelated: String?
        @JvmName("listDataRelatedValue")
        get() = ListDataRelated
}
