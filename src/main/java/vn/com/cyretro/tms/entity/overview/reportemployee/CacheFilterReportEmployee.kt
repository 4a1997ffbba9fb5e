package vn.com.cyretro.tms.entity.overview.reportemployee

import vn.com.cyretro.tms.entity.enums.EReportEmployeeOverview
import vn.com.cyretro.tms.entity.enums.EnumTimeFilter
import vn.com.cyretro.tms.entity.project.Project
import java.util.Calendar

/**
 * The cached settings of the employee report card.
 */
data class CacheFilterReportEmployee(
    var mEnumTimeFilter: EnumTimeFilter? = null,
    var startDate: Calendar? = null,
    var endDate: Calendar? = null,
    var eReportEmployeeOverview: EReportEmployeeOverview? = null,
    var listProjectID: ArrayList<Int>? = null,
    var listProject: ArrayList<Project>? = null,
)
