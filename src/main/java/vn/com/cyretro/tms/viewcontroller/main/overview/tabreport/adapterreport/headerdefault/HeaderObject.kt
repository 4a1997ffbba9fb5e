package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.adapterreport.headerdefault

/**
 * First row of the report list: the period chooser and the settings link (HeaderViewBinder).
 */
class HeaderObject
