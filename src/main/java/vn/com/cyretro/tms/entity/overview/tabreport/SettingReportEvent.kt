package vn.com.cyretro.tms.entity.overview.tabreport

/**
 * Posted when the report settings were saved.
 */
class SettingReportEvent

