package vn.com.cyretro.tms.entity

/**
 * ListCheckList is a single String, so the checklist must arrive already encoded.
 */
data class CheckListParam(
    var TaskID: Int? = null,
    var ListCheckList: String? = null
)
