package vn.com.cyretro.tms.eventbus

/**
 * Posted when the dashboard cards setting changed.
 */
class SettingDashboardEvent

