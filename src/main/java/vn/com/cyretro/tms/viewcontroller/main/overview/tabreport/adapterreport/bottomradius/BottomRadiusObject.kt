package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.adapterreport.bottomradius

/**
 * Closes a group of report rows with the rounded bottom of its card (RadiusBottomViewBinder).
 */
class BottomRadiusObject
