package vn.com.cyretro.tms.entity.overview

/**
 * Posted when the dashboard widgets changed.
 */
class WidgetChangeEvent

