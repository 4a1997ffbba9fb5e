package vn.com.cyretro.tms.entity.tasks

/**
 * Who may edit or view a custom field.
 */
enum class EPermissionCustomField(val value: Int) {
    ASSIGNER_OR_OWNER(1),
    IMPLEMENTER(2),
    PEOPLE_INVOLVED(3),
    APPROVER(4),
    VIEW_MEMBER(5)
}
