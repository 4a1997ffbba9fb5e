package vn.com.cyretro.tms.entity.tasks

/**
 * Every field is nullable and defaults to null, so callers must handle each one being absent.
 */
data class TaskCustomFieldDetailObj(
    var TaskID: Int? =null,
    var CustomFieldValue: String? = null,
    var ProjectCustomField : List<CustomField>? = null
)
