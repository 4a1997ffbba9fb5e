package vn.com.cyretro.tms.entity.document

/**
 * Both counts default to 0 when no value is passed.
 */
data class AttachmentByProjectIDTotalObj(
    var CountByProject: Int = 0,
    var CountByTask: Int = 0,
)
