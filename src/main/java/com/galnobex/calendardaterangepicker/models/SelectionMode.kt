package com.galnobex.calendardaterangepicker.models

/**
 * How taps on the month grid select days: one day, or a start day followed by an end day.
 */
enum class SelectionMode {
    MODE_SINGLE,
    MODE_RANGE
}
