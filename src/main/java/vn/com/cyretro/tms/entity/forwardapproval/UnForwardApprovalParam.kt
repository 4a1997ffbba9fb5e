package vn.com.cyretro.tms.entity.forwardapproval

/**
 * Body of unAuthorizedApproval: takes back a forwarded approval.
 */
data class UnForwardApprovalParam(
    var taskId: Int? = null,
    var taskApprovalId: Int? = null,
    var taskApprovalUserId: Int? = null,
    var fullName: String? = null,
)
