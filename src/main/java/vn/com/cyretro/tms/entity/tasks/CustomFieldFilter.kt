package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName
import java.util.Date
import vn.com.cyretro.tms.customview.recyclerviews.Model
import vn.com.cyretro.tms.entity.OrganizationEntity
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.filter.customfield.condition.EnumFilterCondition

/**
 * A project custom field as offered by the board filter: the field itself (as in CustomField)
 * and the condition and value the user filters it by.
 */
data class CustomFieldFilter(
    @SerializedName("CustomFieldID")
    var customFieldID: Int? = null,
    @SerializedName("CustomfieldID")
    var customfieldID: Int? = null,
    @SerializedName("CustomFieldName")
    var customFieldName: String? = null,
    @SerializedName("DataType")
    var dataType: Int? = null,
    @SerializedName("CurrentDataType")
    var currentDataType: Int? = null,
    @SerializedName("OrderID")
    var orderID: Int? = null,
    @SerializedName("TaskID")
    var taskID: Int? = null,
    @SerializedName("Description")
    var description: String? = null,
    @SerializedName("Value")
    var value: String? = null,
    @SerializedName("ProjectID")
    var projectID: Int? = null,
    @SerializedName("CustomFieldTaskDetailID")
    var customFieldTaskDetailID: Int? = null,
    @SerializedName("ListDetail")
    var listDetail: java.util.ArrayList<CustomFieldItemInList>? = null,
    @SerializedName("CurrentDetailID")
    var currentDetailID: Int? = null,
    @SerializedName("UserID")
    var userID: String? = null,
    @SerializedName("FullName")
    var fullName: String? = null,
    @SerializedName("ModifiedName")
    var modifiedName: String? = null,
    @SerializedName("IsShow")
    var isShow: Boolean? = null,
    @SerializedName("TenantID")
    var tenantID: String? = null,
    @SerializedName("CreatedDate")
    var createdDate: Date? = null,
    @SerializedName("CreatedBy")
    var createdBy: Any? = null,
    @SerializedName("ModifiedDate")
    var modifiedDate: Date? = null,
    @SerializedName("ModifiedBy")
    var modifiedBy: Any? = null,
    @SerializedName("EditVersion")
    var editVersion: Any? = null,
    @SerializedName("State")
    var state: Int? = null,
    @SerializedName("OldData")
    var oldData: Any? = null,
    @SerializedName("PassWarningCode")
    var passWarningCode: Any? = null,
    @SerializedName("DictionaryKey")
    var dictionaryKey: Int? = null,
    @SerializedName("ParentID")
    var parentID: Int? = null,
    @SerializedName("Latitude")
    var latitude: String? = null,
    @SerializedName("Longitude")
    var longitude: String? = null,
    @SerializedName("Time")
    var time: String? = null,
    @SerializedName("TaskValue")
    var taskValue: String? = null,
    @SerializedName("Permissions")
    var permissions: String? = "",
    @SerializedName("PermissionsView")
    var permissionsView: String? = "",
    @SerializedName("SortOrder")
    var sortOrder: Int? = null,
    @SerializedName("IsRequireToDoneTask")
    var isRequireToDoneTask: Boolean? = null,
    @SerializedName("IsRequireToSendApproval")
    var isRequireToSendApproval: Boolean? = null,
    @SerializedName("PermissionViewUser")
    var permissionViewUser: String? = null,
    @SerializedName("Formula")
    var formula: String? = null,
    @SerializedName("ReturnFormulaType")
    var returnFormulaType: Int? = null,
    @SerializedName("CustomSetting")
    var customSetting: String? = null,
    @SerializedName("TaskValueMultiID")
    var taskValueMultiID: String? = null,
    @Transient
    var isShowMore: Boolean? = null,
    @Transient
    var isCheckLocation: Boolean? = null,
    @Transient
    var customFieldValue: String? = null,
    @Transient
    var oldCustomFieldValue: String? = null,
    @Transient
    var totalColumn: Double? = 0.0,
    @Transient
    var listHeader: ArrayList<CustomField>? = null,
    @Transient
    var isEdit: Boolean = false,
    var filterValue: String? = null,
    var condition: EnumFilterCondition? = null,
    var fromDate: String? = null,
    var toDate: String? = null,
    var organizationList: ArrayList<OrganizationEntity>? = null,
    var listID: Int? = null,
    var isSelect: Boolean? = null
) : Model()
