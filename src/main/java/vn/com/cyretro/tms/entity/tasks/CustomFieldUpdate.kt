/*
 * Carries one custom field's value on a task as Gson maps it, and as an edit of that value.
 * Callers may give the type and the new value under other names. Construction copies those into
 * currentDataType and taskValue when those are unset. The @Transient fields track client-side edit
 * state and stay out of Gson's JSON.
 */
package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName

data class CustomFieldUpdate(
    @SerializedName("CustomFieldID")
    var customFieldID: Int?=null,
    @SerializedName("CustomFieldName")
    var customFieldName: String?=null,
    @SerializedName("CurrentDataType")
    var currentDataType: Int?=null,
    @SerializedName("TaskValue")
    var taskValue: String?=null,
    @SerializedName("Permissions")
    var permissions: String?=null,
    var listDataInList: String?=null,
    @SerializedName("IsShow")
    var isShow: Boolean?=null,
    @SerializedName("ReturnFormulaType")
    var returnFormulaType: Int?=null,
    @SerializedName("ParentID")
    var parentID: Int?=null,

    var OldTaskValue: Any?=null,
    var PermissionViewUser: Any?=null,
    @SerializedName("Prefix")
    var prefix: Any?=null,
    @SerializedName("Suffix")
    var suffix: Any?=null,

    @SerializedName("CustomFieldTaskDetailID")
    var customFieldTaskDetailID: Int?=null,
    @SerializedName("PermissionsView")
    var permissionsView: String = "",
    @SerializedName("TaskValueMultiID")
    var taskValueMultiID: String?=null,
    @SerializedName("TaskValueID")
    var taskValueID: String?=null,
    @SerializedName("DataType")
    var dataType: Int?=null,
    @SerializedName("Value")
    var value: String?=null,
    // Client-side state of the edit: whether the value passed validation and whether it changed.
    @Transient var isValid: Boolean?=null,
    @Transient var isChangeValue: Boolean?=null,
    // The new value, as some callers name it; init copies it to taskValue.
    @Transient var customFieldValue: String?=null
) {
    init {
        // An explicit currentDataType wins; for example, dataType 3 with a null currentDataType
        // gives 3.
        if (currentDataType == null) currentDataType = dataType
        // customFieldValue is transient, so copying it into taskValue is how a new value reaches
        // serialized JSON.
        if (taskValue == null) taskValue = customFieldValue
    }
}
