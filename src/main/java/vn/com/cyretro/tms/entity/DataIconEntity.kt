/*
 * Gson maps IconID and IconName onto these fields, while isSelect starts false and keeps its own
 * name.
 */
package vn.com.cyretro.tms.entity

import com.google.gson.annotations.SerializedName

data class DataIconEntity(
    @SerializedName("IconID")
    var iconID : Int? = null,
    @SerializedName("IconName")
    var iconName : String? = null,
    var isSelect : Boolean = false
)
