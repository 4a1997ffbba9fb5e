package vn.com.cyretro.tms.entity.kanban

/**
 * Actions of a column automation.
 */
enum class AutomationType(val code: Int) {
    Assign(1),
    ChangeStatus(2),
    AttachTag(3)
}
