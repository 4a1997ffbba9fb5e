/*
 * Gson-bound user settings. Every constructor parameter has a default, so a no-argument
 * constructor exists for Gson to use, and keys missing from the JSON stay null.
 */
package vn.com.cyretro.tms.entity.login

import com.google.gson.annotations.SerializedName

/**
 * Properties without SerializedName are matched to JSON keys spelled exactly like the property.
 * settingReport is typed Any, so Gson fills it with plain maps and lists.
 */
data class UserOptions(
    @SerializedName("Background")
    val background: String? = null,
    @SerializedName("Widget")
    val widget: String? = null,
    @SerializedName("IsUsed")
    val isUsed: String? = null,
    @SerializedName("IsShowQuotations")
    val isShowQuotations: Boolean? = null,
    @SerializedName("MobileWidget")
    var mobileWidget: String? = null,
    @SerializedName("SettingReport")
    var settingReport: Any? = null,  // JSON list of SettingReportEntity
    var CreateProjectFromTemplate: String? = null,
    var IsEnabledPersonal: Boolean? = null,
    var SettingProjectDefault: SettingProjectDefault? = null,
    var Holiday: HolidayEntity? = null,
    @SerializedName("Apps")
    var apps: String? = null
) {
    val isEnabledPersonal: Boolean?
        get() = IsEnabledPersonal

    /**
     * JvmName keeps this from clashing with the getHoliday getter generated for Holiday.
     */
    @JvmName("holidayValue")
    fun getHoliday(): HolidayEntity? = Holiday
}
