package vn.com.cyretro.tms.entity.login

data class HolidayEntity(
    var dayOfWeek: String? = null,  // days off in the week, 0 = Sunday, e.g. "[0,6]"
    var dayOfYear: String? = null,  // JSON list of the holidays, "[]" for none
) {
    @JvmName("dayOfWeekValue")
    fun getDayOfWeek(): String? = dayOfWeek

    @JvmName("dayOfYearValue")
    fun getDayOfYear(): String? = dayOfYear
}
