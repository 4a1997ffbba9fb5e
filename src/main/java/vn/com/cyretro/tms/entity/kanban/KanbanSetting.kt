/*
 * Holds one kanban setting as parsed by Gson. Each SerializedName ties a property to its
 * PascalCase JSON key, so the Kotlin property names can differ in casing without changing the
 * JSON.
 */
package vn.com.cyretro.tms.entity.kanban

import com.google.gson.annotations.SerializedName

class KanbanSetting(
    @SerializedName("KanbanSettingID")
    var kanbanSettingID: Int?,
    @SerializedName("KanbanID")
    var kanbanID: Int?,
    @SerializedName("ActionType")
    var ActionType: Int?,
    @SerializedName("ActionDetail")
    var actionDetail: String?,
    @SerializedName("TenantID")
    var TenantID: String?,
    @SerializedName("CreatedDate")
    var CreatedDate: String?,
    @SerializedName("ModifiedDate")
    var ModifiedDate: String?,
    @SerializedName("ModifiedBy")
    var ModifiedBy: String?,
    @SerializedName("EditVersion")
    var EditVersion: String?,
    @SerializedName("State")
    var state: Int?,
    @SerializedName("OldData")
    var OldData: String?,
    @SerializedName("PassWarningCode")
    var PassWarningCode: String?,
    @SerializedName("Process")
    var process: Int? = null
)
