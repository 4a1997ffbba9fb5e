/*
 * Holds nullable custom field data for a task.
 */
package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName

data class TaskCustomFieldDetailObj(
    var TaskID: Int? =null,
    @SerializedName("CustomFieldValue")
    var customFieldValue: String? = null,
    @SerializedName("ProjectCustomField")
    var projectCustomField : List<CustomField>? = null
)
