package vn.com.cyretro.tms.customview.calendarkanban

/**
 * Settings shared by the kanban calendar views.
 */
object Config {

    /** What the calendar shows: one week, or the whole month. */
    enum class ViewPagerType {
        WEEK,
        MONTH
    }
}
