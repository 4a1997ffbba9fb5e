package vn.com.cyretro.tms.entity.tasks

/**
 * Approval state of a task.
 */
enum class ETaskApprovalStatus(val code: Int) {
    NONE(0),
    NO_ONE_HAS_APPROVED(1),
    APPROVED(2),
    REJECT_APPROVAL(3),
    UNDO(4),
    CANCEL(5)
}
