/*
 * Wraps a report setting as one string under the JSON key SettingReport.
 */
package vn.com.cyretro.tms.entity.overview.tabreport

import com.google.gson.annotations.SerializedName

data class SaveSettingReportParam(
    @SerializedName("SettingReport")
    var settingReport: String? = null
)
