package vn.com.cyretro.tms.entity.tasks

/**
 * Fields are val, so every value must be given at construction.
 */
data class OtherAppInfo(
    val FullName: String? = null,
    val ProcessLink: String? = null,
    val ProcessRunID: String? = null,
    val Status: String? = null
)
