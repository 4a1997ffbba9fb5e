/*
 * Data for a record linked to a task: object contact details, state, tenant and audit fields,
 * mapped from JSON.
 */
package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName

/**
 * Unannotated properties match identically named JSON keys. The `Any?` fields take whatever JSON
 * type arrives. `sortOrder` is transient, so Gson skips it and it stays null until set locally,
 * but it still counts in data-class `equals` and `hashCode`.
 */
data class ListDataRelatedCRM(
    val CreatedBy: Any?=null,
    val CreatedDate: String?=null,
    val DataRelatedCRMID: Int?=null,
    @SerializedName("EditVersion")
    val editVersion: Any?=null,
    @SerializedName("LayoutCode")
    val layoutCode: String? = null,
    val ModifiedBy: Any?=null,
    val ModifiedDate: String?=null,
    @SerializedName("ObjectAddress")
    val objectAddress: String?=null,
    @SerializedName("ObjectCode")
    val objectCode: String? = null,
    @SerializedName("ObjectEmail")
    val objectEmail: String?=null,
    @SerializedName("ObjectName")
    val objectName: String?=null,
    @SerializedName("ObjectPhone")
    val objectPhone: String?=null,
    val OldData: Any?=null,
    val PassWarningCode: Any?=null,
    @SerializedName("State")
    val state: Int?=null,
    @SerializedName("TaskID")
    val taskID: Int?=null,
    @SerializedName("TenantID")
    val tenantID: String?=null,
    @Transient var sortOrder: Int?=null,
)
