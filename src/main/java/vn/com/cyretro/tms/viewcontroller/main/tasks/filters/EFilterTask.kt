package vn.com.cyretro.tms.viewcontroller.main.tasks.filters

/**
 * Kind of filter picked in BottomSheetFilterTask: by time, by completion or by archive state.
 */
enum class EFilterTask {
    TIME,
    STATUS,
    TASK_STATUS
}
