/*
 * Holds a report tab number, a list of project IDs and a date filter, all nullable.
 */
package vn.com.cyretro.tms.entity.overview.tabreport

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * FilterDateReport has no annotation, so Gson uses its property name as the JSON key.
 */
data class SettingReportEntity(
    @SerializedName("ReportTab")
    var reportTab: Int? = null,
    @SerializedName("ListProjectID")
    var listProjectID: ArrayList<Int>? = null,
    var FilterDateReport: FilterDateReport? = null
)
