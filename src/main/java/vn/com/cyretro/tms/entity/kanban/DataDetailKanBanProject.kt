package vn.com.cyretro.tms.entity.kanban

/**
 * Board data of a project: its columns with their first tasks.
 */
data class DataDetailKanBanProject(
    var kanbans: ArrayList<KanbansItem?>? = null,
    var settingDisplayTask: String? = null,
)
