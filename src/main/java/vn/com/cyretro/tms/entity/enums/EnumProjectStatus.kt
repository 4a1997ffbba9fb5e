package vn.com.cyretro.tms.entity.enums

/**
 * Project filter: all, active (1) or archived (2) projects.
 */
enum class EnumProjectStatus(val statusID: Int) {
    PROJECT_STATE_ALL(0),
    PROJECT_STATE_ACTIVE(1),
    PROJECT_STATE_STORED(2)
}
