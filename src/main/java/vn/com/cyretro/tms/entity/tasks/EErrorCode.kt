package vn.com.cyretro.tms.entity.tasks

/**
 * Error codes the server puts in its error message.
 */
enum class EErrorCode {
    NoPermission_Approval,
    NoPermission
}
