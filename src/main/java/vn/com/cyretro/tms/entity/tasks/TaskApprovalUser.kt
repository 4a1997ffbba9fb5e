package vn.com.cyretro.tms.entity.tasks

import vn.com.cyretro.tms.customview.recyclerviews.Model

data class TaskApprovalUser(
    var taskApprovalUserID: Int? = null,
    var taskApprovalID: Int? = null,
    var approvalID: Int? = null,
    var approvalChildIDsJson: String? = null,  // JSON of the approver this approval was forwarded to
    var userID: String? = null,
    var fullName: String? = null,
    var status: Int? = null,  // 1 approved, 2 rejected, 3 waiting
    var comment: String? = null,
    var state: Int? = null,
    var createdDate: String? = null,
    var modifiedDate: String? = null,
    var dateTimeApproved: String? = null,  // when this approver approved or rejected
    var avatar: String? = null,
) : Model() {
    // The creator row appended to the approval log, built on the client.
    @Transient
    var isCreate: Boolean = false
}
