/*
 * Wraps one nullable CacheFilterReportEmployee so a report filter can travel as one value.
 */
package vn.com.cyretro.tms.entity.overview.reportemployee

data class SettingSumTaskEmployeeEvent(
    var cacheFilterReport: CacheFilterReportEmployee? = null
)
