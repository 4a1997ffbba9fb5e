package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import android.widget.EditText
import androidx.core.text.HtmlCompat
import com.google.gson.reflect.TypeToken
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.dialog.DialogConfimrMessage
import vn.com.cyretro.tms.entity.enums.EnumEnableCropImage
import vn.com.cyretro.tms.entity.enums.FileUpLoadEnum
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.taskremind.TaskRemindParam
import vn.com.cyretro.tms.entity.tasks.RemindTask
import vn.com.cyretro.tms.entity.tasks.TaskArchiveEnum
import vn.com.cyretro.tms.entity.tasks.TaskArchiveParam
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.viewcontroller.main.dialogs.TaskDetailDialog
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.document.DialogFileUpload
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.list.ApprovalListFragment
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask.TaskRemindFragment

/*
 * Excerpt of TaskDetailFragment: the handlers for the task actions
 * (delete, attach, camera, file, reminders, approval, store), the file-upload type chooser,
 * and the rendering of member mentions into the comment field.
 *
 * Members used here and declared in other parts:
 * fun checkPermissionTask(tpe: TaskPermissionEnum, entity: TaskDetailEntity?, b3: Boolean?, function: () -> Unit)
 *     (entity and b3 have default values)
 * fun openGallery(isAttachComment: Boolean, b: Int?)
 * fun setChange(isChange: Boolean)
 */
class TaskDetailFragment : BaseFragment<TaskDetailPresenter>(), ITaskDetailView {

    /**
     * Kept in the companion object, so one value is shared by every instance of this fragment and
     * lasts as long as the process, not the fragment.
     */
    companion object {
        private var mTaskRemindSetting: TaskRemindParam? = null
    }

    private var detailDialog: TaskDetailDialog? = null

    private var isChange: Boolean = false

    private var taskID: Int = -1

    private var listMentionTemp: ArrayList<Member> = ArrayList()

    private fun processDeleteTask() {
        try {
            TaskBusiness.getHasEditPermissionDetail(mPresenter.taskDetail, mActivity) {
                // Any one of the three delete permissions is enough. The error toast shows only
                // when all three are missing. This runs inside the edit-permission callback, so it
                // is reached only after that check.
                if (!MISACommon.hasTaskPermissionV2(mPresenter.taskDetail,
                        TaskPermissionEnum.DeleteAllTaskAssignMeInProject,
                        context
                    )
                    && !MISACommon.hasTaskPermissionV2(
                        mPresenter.taskDetail,
                        TaskPermissionEnum.DeleteTask,
                        context
                    )
                    && !MISACommon.hasTaskPermissionV2(
                        mPresenter.taskDetail,
                        TaskPermissionEnum.DeleteAllTaskInProject,
                        context
                    )
                ) {
                    showToastError(getString(R.string.no_permission))
                } else {
                    // The detail dialog is closed before the confirmation appears. Allowing state
                    // loss avoids an exception if the state is already saved.
                    detailDialog?.dismissAllowingStateLoss()
                    DialogConfimrMessage.newInstance(
                        getString(R.string.delete_task),
                        getString(R.string.confirm_delete_task),
                        getString(R.string.delete),
                        getString(R.string.no),
                        {
                            // The id is read when the user confirms, not when the dialog opens,
                            // and may be null.
                            val mTaskId = mPresenter.taskDetail?.taskID

                            mPresenter.deleteTaskV3(mTaskId)
                        }
                    ).show(parentFragmentManager)
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun processOpenAttach(isAttachComment: Boolean) {
        try {
            // Attaching to a comment and to the task are both gated by the CommentTask permission.
            checkPermissionTask(TaskPermissionEnum.CommentTask) {
                mActivity.requestPermissionCamerasOrFile(object : DexterRequestPermissionListener {
                    override fun afterGrantPermission() {
                        try {
                            // Both helpers receive this fragment, so the picked file comes back to
                            // this fragment's activity result.
                            if (isAttachComment) {
                                CommonAttachFileUtil.openAttachFileByActivityResult(
                                    this@TaskDetailFragment
                                )
                            } else {
                                CommonAttach.openAttachFileByActivityResult(this@TaskDetailFragment)
                            }
                        } catch (e: Exception) {
                            // Failures after the grant are only printed, not passed to
                            // handleException.
                            e.printStackTrace()
                        }
                    }

                    // A denied permission does nothing, with no message.
                    override fun afterDeniedPermission() {
                    }
                })
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun processOpenCamera(isCamComment: Boolean) {
        try {
            checkPermissionTask(TaskPermissionEnum.CommentTask) {
                mActivity.requestPermissionCamerasOrFile(object : DexterRequestPermissionListener {
                    override fun afterGrantPermission() {
                        try {
                            if (isCamComment) {
                                CommonOpenCam.openCamera(this@TaskDetailFragment)
                            } else {
                                CommonOpenCam.openCamera(this@TaskDetailFragment)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun afterDeniedPermission() {
                    }
                })
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun processOpenFile() {
        // Every choice here targets the task itself, so each option is opened with its non-comment
        // flag or type. Other values are ignored.
        DialogFileUpload(getString(R.string.add_document))
            .setConsumer { fule ->
                when (fule) {
                    FileUpLoadEnum.CAMERA -> {
                        processOpenCamera(false)
                    }
                    FileUpLoadEnum.GALLERY -> {
                        openGallery(false, EnumEnableCropImage.IMAGE_NO_COMMENT.type)
                    }
                    FileUpLoadEnum.DOCUMENT -> {
                        processOpenAttach(false)
                    }
                    else -> {
                    }
                }
            }.show(childFragmentManager)
    }

    private fun processRemindTask() {
        try {
            checkPermissionTask(TaskPermissionEnum.EditRemindTask) {
                // return@checkPermissionTask leaves only this lambda. A reminder needs a due date.
                if (mPresenter.taskDetail?.endDate == null) {
                    showToastError(getString(R.string.error_choose_due_date_for_remind))
                    return@checkPermissionTask
                }
                // A due date strictly in the past is rejected. One equal to now passes.
                if (DateTimeUtil.getDateFromString(mPresenter.taskDetail?.endDate).isBeforeNow && !DateTimeUtil.getDateFromString(
                        mPresenter.taskDetail?.endDate
                    ).isEqualNow
                ) {
                    showToastError(getString(R.string.validate_end_date_reminder))
                    return@checkPermissionTask
                } else {
                    // Reminders are held as a JSON string. Null reminders give a null list, and
                    // lastOrNull returns null for an empty list.
                    val listTaskRemind = mPresenter.taskDetail?.reminders?.let {
                    MISACommon.convertJsonToList<RemindTask>(it,
                        object : TypeToken<ArrayList<RemindTask>>() {}.type )
                    }
                    val taskRemind = listTaskRemind?.lastOrNull()


                    // The remind screen gets this fragment's taskID field and the shared companion
                    // setting, not just the detail.
                    AloneFragmentActivity.with(mActivity)
                        .parameters(
                            TaskRemindFragment.newBundle(
                                mPresenter.taskDetail,
                                taskID,
                                mTaskRemindSetting
                            )
                        )
                        .start(TaskRemindFragment::class.java)
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }


    private fun processSendRequestApproval() {
        try {
            // A status of 3 blocks the request, and the user only sees the require_approval
            // message.
            if (mPresenter.taskDetail?.status == 3) {
                showToastError(getString(R.string.require_approval))
            } else {
                // With no approvals yet, the presenter validates against the project and task
                // before the permission check. The add screen is then opened with a null second
                // argument. With existing approvals, the approval list opens instead.
                if (mPresenter.taskDetail?.approvals == null || mPresenter.taskDetail?.approvals!!.isEmpty()) {
                    mPresenter.checkValidateSendApproval(mPresenter.taskDetail?.project?.projectID,mPresenter.taskDetail?.taskID){
                        checkPermissionTask(TaskPermissionEnum.EditApprovalsTask) {
                            AloneFragmentActivity.with(mActivity).parameters(ApprovalAddAndEditFragment.newBundle(mPresenter.taskDetail?.project?.projectID,null,taskID)).start(ApprovalAddAndEditFragment::class.java)
                        }
                    }
                } else
                    checkPermissionTask(TaskPermissionEnum.EditApprovalsTask) {
                        AloneFragmentActivity.with(mActivity)
                            .parameters(ApprovalListFragment.newBundle(mPresenter.taskDetail))
                            .start(ApprovalListFragment::class.java)

                    }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun processStoreTask() {
        try {
            // A non-null status other than Active means the task is stored, so this restores it. A
            // null status is treated like Active and takes the store branch below.
            if (mPresenter.taskDetail?.taskStatus != null && mPresenter.taskDetail?.taskStatus != TaskArchiveEnum.Active.code) {
                // Without child tasks, a null or empty list, the restore happens at once. With
                // children, the user must confirm first.
                if (mPresenter.responseDataDetail?.taskChilds == null || mPresenter.responseDataDetail?.taskChilds?.isEmpty()!!) {
                    // The status is changed on the local detail before the request is built, so
                    // the param carries the new code. Nothing here reverts it if the request
                    // fails.
                    mPresenter.taskDetail?.taskStatus = TaskArchiveEnum.Active.code
                    mPresenter.taskArchive(
                        TaskArchiveParam(
                            mPresenter.taskDetail?.projectID, mPresenter.taskDetail?.taskID,
                            mPresenter.taskDetail?.taskStatus
                        )
                    )
                    detailDialog?.dismissAllowingStateLoss()
                    // This branch sets the flag directly, while the confirmed branch goes through
                    // setChange(true).
                    isChange = true
                } else {
                    DialogConfimrMessage.newInstance(
                        null,
                        getString(R.string.warning_store),
                        callBackAction = {
                            mPresenter.taskDetail?.taskStatus = TaskArchiveEnum.Active.code
                            mPresenter.taskArchive(
                                TaskArchiveParam(
                                    mPresenter.taskDetail?.projectID, mPresenter.taskDetail?.taskID,
                                    mPresenter.taskDetail?.taskStatus
                                )
                            )
                            detailDialog?.dismissAllowingStateLoss()
                            setChange(true)

                        }, callBackCancel = {
                            detailDialog?.dismissAllowingStateLoss()


                        }, resIcon = R.drawable.bg_accept_blue_selector
                    ).show(parentFragmentManager)
                }
            } else {
                // Storing needs no confirmation, even when the task has children.
                mPresenter.taskDetail?.taskStatus = TaskArchiveEnum.Store.code
                mPresenter.taskArchive(
                    TaskArchiveParam(
                        mPresenter.taskDetail?.projectID, mPresenter.taskDetail?.taskID,
                        mPresenter.taskDetail?.taskStatus
                    )
                )
                detailDialog?.dismissAllowingStateLoss()
                isChange = true
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun processTextWithListMention(comment: String, position: Int) {
        try {
            var commentTemp = comment
            listMentionTemp.forEach {
                if (!it.fullName.isNullOrEmpty()) {
                    // Every occurrence of each mentioned name is wrapped. For example, "Hi An"
                    // with member An becomes "Hi <font color = '#2196F3'>An</font>", and fromHtml
                    // turns that into coloured text.
                    commentTemp = commentTemp.replace(
                        oldValue = it.fullName!!,
                        newValue = "<font color = '#2196F3'>${it.fullName!!}</font>"
                    )
                }
            }
            // requireView throws if the view is gone, and that is reported by the catch below.
            requireView().findViewById<EditText>(R.id.edComment)
                .setText(HtmlCompat.fromHtml(commentTemp, HtmlCompat.FROM_HTML_MODE_COMPACT))
            // position indexes the rendered text, not the HTML. An index beyond its length throws.
            requireView().findViewById<EditText>(R.id.edComment).setSelection(position)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
}
