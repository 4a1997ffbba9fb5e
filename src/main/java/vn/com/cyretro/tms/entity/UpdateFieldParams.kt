/*
 * Carries the parameters of a single-record update: target model, key field name and value, the
 * field values to write, and a custom field value.
 */
package vn.com.cyretro.tms.entity

data class UpdateFieldParams(
    var ModelName: String? = null,
    var FieldKey: String? = null,
    var ValueKey: Int? = null,
    var FieldNameAndValue: Any? = null,
    var CustomFieldValue:String?=null,
    // Other names callers give to the fields above; init copies them over.
    @Transient var tableName: String? = null,
    @Transient var primaryKeyName: String? = null,
    @Transient var primaryKeyValue: Int? = null,
    @Transient var sqlParam: Any? = null
) {
    /**
     * The alternates only fill gaps, so a primary name that is set explicitly always wins.
     */
    init {
        if (ModelName == null) ModelName = tableName
        if (FieldKey == null) FieldKey = primaryKeyName
        if (ValueKey == null) ValueKey = primaryKeyValue
        if (FieldNameAndValue == null) FieldNameAndValue = sqlParam
    }
}
