package vn.com.cyretro.tms.entity.tasks

import java.util.Date

data class CustomField(
    var CustomFieldID: Int? = null,
    var CustomfieldID: Int? = null,
    var CustomFieldName: String? = null,
    var DataType: Int? = null,
    var CurrentDataType: Int? = null,
    var OrderID: Int? = null,
    var TaskID: Int? = null,
    var Description: String? = null,
    var Value: String? = null,
    var ProjectID: Int? = null,
    var CustomFieldTaskDetailID: Int? = null,
    var ListDetail: java.util.ArrayList<CustomFieldItemInList>? = null,
    var CurrentDetailID: Int? = null,
    var UserID: String? = null,
    var FullName: String? = null,
    var ModifiedName: String? = null,
    var IsShow: Boolean? = null,
    var TenantID: String? = null,
    var CreatedDate: Date? = null,
    var CreatedBy: Any? = null,
    var ModifiedDate: Date? = null,
    var ModifiedBy: Any? = null,
    var EditVersion: Any? = null,
    var State: Int? = null,
    var OldData: Any? = null,
    var PassWarningCode: Any? = null,
    var DictionaryKey: Int? = null,
    var ParentID: Int? = null,
    var Latitude: String? = null,
    var Longitude: String? = null,
    var Time: String? = null,
    var TaskValue: String? = null,
    var IsEdit: Boolean? = null,
    var Permissions: String? = "",
    var PermissionsView: String? = "",
    var SortOrder: Int? = null,
    var IsRequireToDoneTask: Boolean? = null,
    var IsRequireToSendApproval: Boolean? = null,
    var PermissionViewUser: String? = null,
    var Formula: String? = null,
    var ReturnFormulaType: Int? = null,
    var CustomSetting: String? = null,
    var TaskValueMultiID: String? = null,

    @Transient
    var IsShowMore: Boolean? = null,

    @Transient
    var IsCheckLocation: Boolean? = null,

    @Transient
    var CustomFieldValue: String? = null,

    @Transient
    var OldCustomFieldValue: String? = null,

    @Transient
    var totalColumn: Double? = 0.0,

    @Transient
    var ListHeader: ArrayList<CustomField>? = null,

    @Transient
    var isEdit: Boolean = false
)
