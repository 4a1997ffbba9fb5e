/*
 * Maps the two approval states to the integer codes 0 and 1.
 */
package vn.com.cyretro.tms.entity.tasks

enum class EIsApprovalFinish(val code: Int) {
    NO_APPROVAL(0),
    HAS_APPROVAL(1)
}
