package vn.com.cyretro.tms.entity

/**
 * Every field defaults to null, so callers set only the fields a given update needs.
 */
data class UpdateFieldParams(
    var ModelName: String? = null,
    var FieldKey: String? = null,
    var ValueKey: Int? = null,
    var FieldNameAndValue: Any? = null,
    var CustomFieldValue:String?=null
)
