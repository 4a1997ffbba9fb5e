package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.adapterreport.divider

/**
 * A divider line between report rows (LineDividerViewBinder).
 */
class LineDividerObject
