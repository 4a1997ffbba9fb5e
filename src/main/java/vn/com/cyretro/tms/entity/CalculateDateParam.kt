package vn.com.cyretro.tms.entity

data class CalculateDateParam(
    val StartDate: String? = null,
    val Day: Int? = null
)
