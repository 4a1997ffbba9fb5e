package com.galnobex.calendardaterangepicker

import com.google.gson.annotations.SerializedName

/**
 * One holiday of the year: its date (ISO text) and its name.
 */
data class DayOfYearEntityItem(
    @SerializedName(value = "Date", alternate = ["date", "Day", "day"])
    val date: String? = null,
    @SerializedName(value = "Name", alternate = ["name", "Title", "title"])
    val name: String? = null
)
