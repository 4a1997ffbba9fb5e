package vn.com.cyretro.tms.viewcontroller.main.projectkanban.kanban

/**
 * Keys of the project's card display settings (DisplaySettingKanban.key). TMS_CUSTOM_FIELD_VIEW is
 * the setting whose listCustomfieldID names the custom fields shown on each card.
 */
enum class EnumDisplaySettingKanban(val key: String) {
    TMS_CUSTOM_FIELD_VIEW("TMS_CUSTOM_FIELD_VIEW")
}
