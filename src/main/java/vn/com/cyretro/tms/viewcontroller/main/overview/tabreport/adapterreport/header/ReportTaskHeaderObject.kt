/*
 * Holds a report header row's text and its department-title display flag.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.adapterreport.header

data class ReportTaskHeaderObject(
        var headerName:String? = null,
        var mIsDepartmentTitleVisible: Boolean = true
)
