package vn.com.cyretro.tms.base

/**
 * Which dates a calendar filter matches: the due date only, or the span from start to due date.
 */
enum class ECalendarType(val type: Int) {
    DUE_DATE(1),
    FROM_START_DATE_TO_DUE_DATE(2)
}
