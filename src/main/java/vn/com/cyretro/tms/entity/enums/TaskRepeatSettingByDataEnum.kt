package vn.com.cyretro.tms.entity.enums

/**
 * Which task a repeat takes its data from: the first or the last one.
 */
enum class TaskRepeatSettingByDataEnum {
    BY_FIRST,
    BY_LAST
}
