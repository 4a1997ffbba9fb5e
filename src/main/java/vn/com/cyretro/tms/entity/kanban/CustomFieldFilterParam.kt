/*
 * Describes one custom-field filter for Gson: field ID, name and data type, an operation, a value
 * and a from/to date pair.
 */
package vn.com.cyretro.tms.entity.kanban

import com.google.gson.annotations.SerializedName

data class CustomFieldFilterParam constructor(
    @SerializedName("CustomFieldID")
    val customFieldID: Int? = null,
    @SerializedName("CustomFieldName")
    val customFieldName: String? = null,
    @SerializedName("DataType")
    val dataType: Int? = null,
    var Operation: String? = null,
    @SerializedName("Value")
    var value: String? = null,
    @SerializedName("FromDate")
    var fromDate: String? = null,
    @SerializedName("ToDate")
    var toDate: String? = null,
    // The operation, as some callers name it; init copies it over.
    @Transient var condition: String? = null,
) {
    init {
        // Operation takes condition only when no Operation was passed, and the @Transient
        // condition is left out of the JSON.
        if (Operation == null) Operation = condition
    }
}
