package vn.com.cyretro.tms.eventbus

/**
 * Posted when an attachment was deleted.
 */
class DeleteAttachFileEvent(
    val attachmentID: String? = null,
)
