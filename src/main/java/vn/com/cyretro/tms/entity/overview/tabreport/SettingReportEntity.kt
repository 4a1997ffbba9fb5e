package vn.com.cyretro.tms.entity.overview.tabreport

import java.util.ArrayList

/**
 * Every field is nullable, and a null ListProjectID differs from an empty list.
 */
data class SettingReportEntity(
    var ReportTab: Int? = null,
    var ListProjectID: ArrayList<Int>? = null,
    var FilterDateReport: FilterDateReport? = null
)
