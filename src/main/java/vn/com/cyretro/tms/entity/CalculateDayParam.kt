package vn.com.cyretro.tms.entity

/**
 * Both dates are optional strings, and nothing here checks their format or order.
 */
data class CalculateDayParam(
    val StartDate: String? = null,
    val EndDate: String? = null
)
