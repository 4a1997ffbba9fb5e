package vn.com.cyretro.tms.entity.tasks

/**
 * One checklist item of a task.
 */
data class TaskChecklistEntity(
    var isChecked: Boolean = false,
    var contentChecklist: String? = null,
    var sortOrder: Int? = null,
) {
    @Transient
    var isSelect: Boolean = false
}
