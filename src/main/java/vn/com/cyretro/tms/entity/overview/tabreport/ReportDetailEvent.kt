package vn.com.cyretro.tms.entity.overview.tabreport

/**
 * Posted when the report data must be reloaded.
 */
class ReportDetailEvent

