/*
 * Single-field holder; with no SerializedName, Gson would key it as listProjectID.
 */
package vn.com.cyretro.tms.entity.overview

data class WidgetProjectParam(
    var listProjectID: String? = null
)
