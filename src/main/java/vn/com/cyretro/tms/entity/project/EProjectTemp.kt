package vn.com.cyretro.tms.entity.project

/**
 * Parts of a template project that can be copied.
 */
enum class EProjectTemp(val code: Int) {
    Task(1),
    Members(2),
    Setting(3),
    Kanbans(4),
    Roles(5),
    Connect(6),
    KanbanSettingAutomatic(7)
}
