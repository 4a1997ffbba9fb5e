package vn.com.cyretro.tms.entity.kanban

/**
 * One display setting of the board cards.
 */
data class DisplaySettingKanban(
    var key: String? = null,  // an EnumDisplaySettingKanban key
    var isCheck: Boolean = false,
    var listCustomfieldID: String? = null,  // custom field ids joined by ";"
)
