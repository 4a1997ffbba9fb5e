package vn.com.cyretro.tms.entity.kanban

/**
 * What a column automation does: assign, change status or attach tags.
 */
data class ActionDetail(
    var type: String? = null,
    var description: String? = null,
    var assigneeID: String? = null,
    var assigneeName: String? = null,
    var email: String? = null,
    var status: Int? = null,
    var tags: String? = null,
    var tagIDs: String? = null,
    var tagNames: String? = null,
)
