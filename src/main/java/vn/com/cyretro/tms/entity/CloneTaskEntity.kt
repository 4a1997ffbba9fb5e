/*
 * Gson maps Key and Text onto these fields, while isSelect starts false and keeps its own name.
 */
package vn.com.cyretro.tms.entity

import com.google.gson.annotations.SerializedName

data class CloneTaskEntity(
    @SerializedName("Key")
    var key : String? = null,
    @SerializedName("Text")
    var text : String? = null,
    var isSelect : Boolean = false
)
