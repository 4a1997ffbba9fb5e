package vn.com.cyretro.tms.entity.overview.tabreport

/**
 * The setting travels as one String; its format is not checked here.
 */
data class SaveSettingReportParam(
    var SettingReport: String? = null
)
