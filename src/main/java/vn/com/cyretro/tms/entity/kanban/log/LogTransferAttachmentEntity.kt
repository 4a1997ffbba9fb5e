package vn.com.cyretro.tms.entity.kanban.log

data class LogTransferAttachmentEntity(
    var fileName: String? = null,
)
