package vn.com.cyretro.tms.customview.bottomsheet

/**
 * Which list a bottom-sheet row belongs to, for the rows drawn differently: project kanban views
 * swap their icon on selection, project states hide the divider, member roles show a check.
 */
enum class ETypeCustom {
    PROJECT_KANBAN,
    PROJECT_STATE,
    MEMBER_ROLE
}
