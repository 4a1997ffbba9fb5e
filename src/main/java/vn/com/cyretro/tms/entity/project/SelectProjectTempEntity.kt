package vn.com.cyretro.tms.entity.project

/**
 * A part of a template project (or of its tasks) offered for copying.
 */
data class SelectProjectTempEntity(
    var displayName: String? = null,
    var eProjectTemp: EProjectTemp? = null,
    var eTaskTemp: ETaskTemp? = null,
    var isDefault: Boolean? = null,
    var isShow: Boolean? = null,
    /** Checked as the part's default says until the user changes it. */
    var isSelect: Boolean? = isDefault,
    var isEnable: Boolean = true,
    var listSub: ArrayList<SelectProjectTempEntity>? = null,
) {
    /** A top-level (project part) row rather than a task option. */
    val isProject: Boolean
        get() = eProjectTemp != null

    val codeProject: EProjectTemp?
        get() = eProjectTemp

    val codeTask: ETaskTemp?
        get() = eTaskTemp

    val taskList: ArrayList<SelectProjectTempEntity>?
        get() = listSub
}
