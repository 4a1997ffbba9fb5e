package vn.com.cyretro.tms.entity.enums

import vn.com.cyretro.tms.R

/**
 * Scope of a report setting: the whole company, chosen departments or chosen projects.
 * typeSetting is the key cached under CACHE_OPTION_LAST_SETTING, so it is a String.
 */
enum class EnumSettingOption(val typeSetting: String, val titleSetting: Int) {
    SETTING_BY_COMPANY("1", R.string.setting_by_company),
    SETTING_BY_DEPARTMENT("2", R.string.setting_by_department),
    SETTING_BY_PROJECT("3", R.string.setting_by_project)
}
