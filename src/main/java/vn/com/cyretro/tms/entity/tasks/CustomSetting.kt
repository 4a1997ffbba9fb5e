/*
 * Maps settings for automatic code generation, plus a prefix and a suffix, from JSON via Gson.
 */
package vn.com.cyretro.tms.entity.tasks

import com.google.gson.annotations.SerializedName

data class CustomSetting(
    val AutoGenCodeHow:String,
    val AutoGenCodeWhen:String,
    @SerializedName("Prefix")
    val prefix: String,
    @SerializedName("Suffix")
    val suffix:String
    )
