/*
 * Mutable holder for an optional HolidayEntity, null by default.
 */
package com.galnobex.calendardaterangepicker

data class UserOptions(
    var Holiday: HolidayEntity? = null
)
