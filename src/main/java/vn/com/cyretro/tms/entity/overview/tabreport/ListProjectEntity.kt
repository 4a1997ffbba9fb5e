package vn.com.cyretro.tms.entity.overview.tabreport

/**
 * Task counts of one project, department or the company in the status report. The per-state
 * counts are read as Double (the chart compares them with 0.0 and converts with toInt()).
 */
data class ListProjectEntity(
    var projectID: Int? = null,
    var projectName: String? = null,
    var status: Int? = null,
    var taskCount: Int? = null,
    var departmentID: Int? = null,
    var color: String? = null,
    var icon: String? = null,
    var countTask: Int? = null,
    var beforeDoneFinishDate: Double? = null,
    var doneFinishDate: Double? = null,
    var doneOutOfDate: Double? = null,
    var totalDone: Int? = null,
    var waitApproval: Double? = null,
    var notDone: Double? = null,
    var outDate: Double? = null,
    var settingType: String? = null,  // an EnumSettingOption.typeSetting
    var typeSetting: String? = null,  // an EnumSettingOption.typeSetting
    var departmentName: String? = null,
) {
    /** The grouping the row was built for; the same value as typeSetting. */
    val typeSettingBy: String?
        get() = typeSetting
}
