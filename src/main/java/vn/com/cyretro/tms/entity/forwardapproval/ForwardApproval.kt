package vn.com.cyretro.tms.entity.forwardapproval

/**
 * Body of forwardApproval: hands an approval to another person.
 */
data class ForwardApproval(
    var userID: String? = null,
    var fullName: String? = null,
    var taskApprovalID: Int? = null,
    var approvalParentID: Int? = null,
)
