package vn.com.cyretro.tms.entity.tasks

data class TaskApprovalLogParam(
    var taskApprovalID: Int? = null,
)
