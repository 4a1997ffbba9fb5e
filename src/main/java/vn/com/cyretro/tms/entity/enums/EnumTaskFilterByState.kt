package vn.com.cyretro.tms.entity.enums

import vn.com.cyretro.tms.R

/**
 * Task states offered by the filter.
 */
enum class EnumTaskFilterByState(val stateName: Int, val stateKey: Int) {
    NOT_DONE(R.string.task_state_not_done, 1),
    DONE(R.string.task_state_done, 2),
    OUT_OF_DATE(R.string.task_state_out_of_date, 3)
}
