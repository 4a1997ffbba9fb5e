package com.galnobex.calendardaterangepicker

import com.google.gson.annotations.SerializedName

/**
 * Days off of the tenant. dayOfWeek lists weekday numbers (0 = Sunday ... 6 = Saturday);
 * dayOfYear is a JSON array of DayOfYearEntityItem.
 */
class HolidayEntity(
    @SerializedName(value = "DayOfWeek", alternate = ["dayOfWeek"])
    private var dayOfWeek: String? = null,
    @SerializedName(value = "DayOfYear", alternate = ["dayOfYear"])
    private var dayOfYear: String? = null
) {
    fun getDayOfWeek(): String? = dayOfWeek

    fun setDayOfWeek(value: String?) {
        dayOfWeek = value
    }

    fun getDayOfYear(): String? = dayOfYear

    fun setDayOfYear(value: String?) {
        dayOfYear = value
    }
}
