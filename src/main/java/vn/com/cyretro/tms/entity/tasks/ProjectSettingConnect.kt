package vn.com.cyretro.tms.entity.tasks

/**
 * Every field is nullable and defaults to null, so callers must handle any property being absent.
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
    val ProjectID: Int? = null,
    val ProjectSettingConnectID: Int? = null,
    val State: Int? = null,
    val TenantID: String? = null
)
