/*
 * Carries one nullable string that Gson maps to the TaskChilds key.
 */
package vn.com.cyretro.tms.entity

import com.google.gson.annotations.SerializedName

data class FieldNameAndValue (
    @SerializedName("TaskChilds")
    var taskChilds: String? = null
)
