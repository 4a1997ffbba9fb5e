package vn.com.cyretro.tms.entity.kanban

data class DisplaySettingKanban(
    var key: String? = null,
    var value: Boolean? = null,
    var listCustomfieldID: ArrayList<Int>? = null,
)
