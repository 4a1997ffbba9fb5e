/*
 * Gson model of one widget record; each property maps to a capitalised JSON key and stays null
 * when that key is absent.
 */
package vn.com.cyretro.tms.entity.overview

import com.google.gson.annotations.SerializedName

data class WidgetDefaultEntity (
    @SerializedName("WidgetID")
    var widgetID: Int? = null,

    @SerializedName("WidgetName")
    var widgetName: String? = null,

    @SerializedName("IsSystem")
    var isSystem: Any? = null,
    @SerializedName("DictionaryKey")
    var dictionaryKey : Int? = null,

)
