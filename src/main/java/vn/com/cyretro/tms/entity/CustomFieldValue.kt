/*
 * Wraps one nullable string that Gson maps to the CustomFieldValue key.
 */
package vn.com.cyretro.tms.entity

import com.google.gson.annotations.SerializedName

data class CustomFieldValue(

    @SerializedName("CustomFieldValue")
    var customFieldValue : String? =null
)
