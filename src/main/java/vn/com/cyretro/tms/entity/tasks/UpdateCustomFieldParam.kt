/*
 * Request body carrying one non-null custom field value, sent as CustomFieldValue.
 */
package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName

data class UpdateCustomFieldParam (
    @SerializedName("CustomFieldValue")
    val customFieldValue: String,
)
