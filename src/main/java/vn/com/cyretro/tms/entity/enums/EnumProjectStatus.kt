package vn.com.cyretro.tms.entity.enums

import vn.com.cyretro.tms.R

/**
 * Project filter: all, active (1) or archived (2) projects.
 */
enum class EnumProjectStatus(val statusID: Int, val statusName: Int) {
    PROJECT_STATE_ALL(0, R.string.project_state_all),
    PROJECT_STATE_ACTIVE(1, R.string.project_state_active),
    PROJECT_STATE_STORED(2, R.string.project_state_stored)
}
