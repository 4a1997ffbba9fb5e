/*
 * Handles the accept button of a confirmation dialog for removing a task attachment. On accept it
 * closes the dialog and checks three things: the presenter's pending-approval flag, the
 * DeleteAttachment permission and the project's full permission. It then either sends a one-item
 * deletion request through the presenter or shows an error toast. The permission check uses the
 * task passed to this listener, while the flag comes from the presenter's current task.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.dialog.DialogMessage
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.uploadfile.SaveFileObject

/**
 * isDelete decides, once the checks pass, between sending the deletion and showing the
 * no-permission message.
 */
class DeleteAttachmentClickListener(
    private val dialog: DialogMessage,
    private val fragment: TaskDetailFragment,
    private val taskDetail: TaskDetailEntity,
    private val isDelete: Boolean,
    private val file: FileModel
) : DialogMessage.OnClickAccept {

    override fun onClickAccept() {
        dialog.dismissAllowingStateLoss()

        // Passes when the flag is true, or else when hasTaskPermissionV2 grants DeleteAttachment
        // for the constructor's task; a null presenter task counts as the flag not being true.
        if (fragment.mPresenter.taskDetail?.hasPermissionPendingApproval == true || MISACommon.hasTaskPermissionV2(
                taskDetail,
                TaskPermissionEnum.DeleteAttachment, fragment.requireContext()
            )
        ) {
            // Blocked only when the edit check reported a pending approval (flag false) and the
            // user has full permission
            if (fragment.mPresenter.taskDetail?.hasPermissionPendingApproval != false || !MISACommon.checkFullPermission(
                    taskDetail.projectID
                )
            ) {
                // Only the file given to this listener is sent, as a single-element list, with the
                // cached user as creator.
                if (isDelete) {
                    // fileType is the part after the last dot: "report.v2.pdf" gives ".pdf",
                    // and a name without a dot gives an empty type.
                    fragment.mPresenter.deleteAttachments(
                        arrayListOf(
                            SaveFileObject(
                                fileID = file.fileId,
                                fileName = file.fileName,
                                fileType = file.fileName?.substringAfterLast(".", "")?.takeIf { it.isNotEmpty() }?.let { ".$it" } ?: "",
                                fileSize = file.fileSize,
                                masterID = file.masterID,
                                masterType = file.masterType,
                                editVersion = file.editVersion,
                                createdByFullName = MISACommon.cacheUser.fullName,
                                createdBy = MISACommon.cacheUser.userID,
                                actionType = 3
                            )
                        )
                    )
                } else {
                    fragment.showToastError(fragment.getString(R.string.no_permission))
                }
            } else {
                fragment.showToastError(fragment.getString(R.string.permission_has_pending_approval))
            }
        } else {
            // Reached when the flag is not true and the DeleteAttachment check fails.
            fragment.showToastError(fragment.getString(R.string.permission_has_pending_approval))
        }
    }
}
