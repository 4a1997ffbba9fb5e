package vn.com.cyretro.tms.entity.kanban

import vn.com.cyretro.tms.entity.tasks.CustomFieldFilter

/**
 * Board data of a project: its columns with their first tasks.
 */
data class DataDetailKanBanProject(
    var kanbans: ArrayList<KanbansItem>? = null,
    var settingDisplayTask: String? = null,  // JSON list of DisplaySettingKanban
    var projectCustomField: ArrayList<CustomFieldFilter>? = null,
)
