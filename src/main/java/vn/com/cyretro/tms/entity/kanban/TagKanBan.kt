/*
 * A task tag with its id, name, tag colour and text colour.
 */
package vn.com.cyretro.tms.entity.kanban

data class TagKanBan(
    var tagID: Int? = null,
    var tagName: String? = null,
    var tagColor: String? = null,
    var textColor: String? = null,
)
