package com.galnobex.calendardaterangepicker.customviews

import java.util.Calendar

/**
 * What the date range calendar offers to its hosts.
 */
interface DateRangeCalendarViewApi {

    interface CalendarListener {
        /**
         * A day was tapped: the only day in single mode, the start of a new range otherwise.
         */
        fun onFirstDateSelected(startDate: Calendar)

        /**
         * A second day completed a range (range mode only).
         */
        fun onDateRangeSelected(startDate: Calendar, endDate: Calendar)
    }

    fun setCalendarListener(calendarListener: CalendarListener?)

    /**
     * Shows the month that contains the given day.
     */
    fun setCurrentMonth(calendar: Calendar?)

    /**
     * Marks the range start..end; a null end marks the start day alone, two nulls clear it.
     */
    fun setSelectedDateRange(startDate: Calendar?, endDate: Calendar?)

    fun getStartDate(): Calendar?

    fun getEndDate(): Calendar?
}
