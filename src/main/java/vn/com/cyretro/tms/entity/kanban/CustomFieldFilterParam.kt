package vn.com.cyretro.tms.entity.kanban

/**
 * Value, FromDate and ToDate can be reassigned; the field's ID, name, type and operation cannot.
 */
data class CustomFieldFilterParam constructor(
    val CustomFieldID: Int? = null,
    val CustomFieldName: String? = null,
    val DataType: Int? = null,
    val Operation: String? = null,
    var Value: String? = null,
    var FromDate: String? = null,
    var ToDate: String? = null,
)
