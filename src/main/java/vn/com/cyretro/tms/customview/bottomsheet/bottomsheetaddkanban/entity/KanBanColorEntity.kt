package vn.com.cyretro.tms.customview.bottomsheet.bottomsheetaddkanban.entity

/**
 * A colour offered for a kanban column or project: its hex value (sent to the server), the colour
 * resource that shows it, and whether it is the chosen one.
 */
data class KanBanColorEntity(
    var color: String,
    var colorId: Int,
    var isSelect: Boolean = false
)
