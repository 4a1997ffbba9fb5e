/*
 * Carries an ordering option and a list of custom-field filters, serialized as "OrderByOption" and
 * "CustomField".
 */
package vn.com.cyretro.tms.entity.kanban

import com.google.gson.annotations.SerializedName

data class CustomParam constructor(
    var OrderByOption: Int? = null,
    @SerializedName("CustomField")
    var customField: MutableList<CustomFieldFilterParam>? = null
)
