package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.adapterreport.bottomviewmore

import vn.com.cyretro.tms.entity.overview.tabreport.ListProjectEntity

/**
 * The "view more / collapse" button under a department's project rows. size is the number of
 * hidden projects while collapsed and the number of all projects while expanded.
 */
class BottomButtonObject(
    var size: Int,
    var departmentID: Int?,
    var listProject: ArrayList<ListProjectEntity> = arrayListOf(),
    var isExpanded: Boolean = false
)
