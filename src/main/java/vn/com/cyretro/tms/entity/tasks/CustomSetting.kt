package vn.com.cyretro.tms.entity.tasks

/**
 * All four values are non-null with no defaults, so each must be supplied at construction.
 */
data class CustomSetting(
    val AutoGenCodeHow:String,
    val AutoGenCodeWhen:String,
    val Prefix: String,
    val Suffix:String
    )
