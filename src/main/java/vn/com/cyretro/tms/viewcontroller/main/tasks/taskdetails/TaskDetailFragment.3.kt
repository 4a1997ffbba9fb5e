package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.FileProvider
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationSettingsRequest
import java.io.File
import java.net.URLConnection
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.dialog.DialogConfimrMessage
import vn.com.cyretro.tms.entity.enums.FileMimeTypeEnum
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.enums.TaskStatusEnum
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.AssigneeUpdateParam
import vn.com.cyretro.tms.entity.tasks.TaskActivityLogEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.uploadfile.DataUploadFileEntity
import vn.com.cyretro.tms.entity.uploadfile.SaveFileObject
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ChooseProjectKanbanDialog
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ImplementAndRelateDialog
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.list.bottomsheet.EActionProcessAllTask

class TaskDetailFragment : BaseFragment<TaskDetailPresenter>(), ITaskDetailView {

    private var taskId: Int? = null
    var comment: String? = null
    var attachments: String? = null
    var commentId: Int = 0
    var dirPath: String? = null
    var parentComment: TaskActivityLogEntity? = null
    private var isSendComment: Boolean = false
    private var isHaveCacheComment: Boolean = false
    private var builder: LocationSettingsRequest.Builder? = null
    var listAttachEdit: ArrayList<FileModel>? = null
    var listAttachEditSave: ArrayList<SaveFileObject>? = null
    var listMention = ArrayList<Member>()
    var listMentionTemp = ArrayList<Member>()
    private var listAttachCommentAdd = ArrayList<DataUploadFileEntity>()

    fun checkPermissionTask(
        action: TaskPermissionEnum,
        item: TaskDetailEntity? = null,
        isShowToast: Boolean? = true,
        consumer: (() -> Unit)?
    ) {
        // With no item given, permission is checked against the presenter's current task. The
        // consumer runs only when permission is granted, and a null or false isShowToast
        // suppresses the error toast.
        if (item == null) {
            if (MISACommon.hasTaskPermissionV2(mPresenter.taskDetail, action, context)) {
                consumer?.invoke()
            } else {
                if (isShowToast == true) {
                    showToastError(getString(R.string.error_no_permission_for_task))
                }
            }
        } else {
            if (MISACommon.hasTaskPermissionV2(item, action, context)) {
                consumer?.invoke()
            } else {
                if (isShowToast == true) {
                    showToastError(getString(R.string.error_no_permission_for_task))
                }
            }
        }
    }

    private fun checkReplyComment() {
        try {
            // The reply bar appears only when the parent comment has a non-empty userID.
            if (!this.parentComment?.userID.isNullOrEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.rlReplyComment).visibility =
                    View.VISIBLE
                // This reuses the listMention entry for the parent author and sets its fields in
                // place. The mention starts at position 0 and spans the full name, e.g. 8
                // characters for an 8-letter name.
                var member = listMention.firstOrNull { it.userID == this.parentComment?.userID }?.also {
                    it.lenght = it.fullName?.length ?: 0
                    it.startPosition = 0
                }
                // Falls back to a member built from the parent comment when the author is not in
                // listMention.
                if (member == null) {
                    member =
                        Member(userID = this.parentComment?.userID, fullName = this.parentComment?.fullName)
                    member.lenght = member.fullName?.length ?: 0
                    member.startPosition = 0
                }
                // The mention list and the text watcher's counters and change positions are reset
                // before edComment is rewritten below. Otherwise stale change tracking would carry
                // over to the new text.
                this.listMentionTemp.clear()
                this.textWC.deleteCount = 0
                this.textWC.insertCount = 0
                this.textWC.startChangePosition = -1
                this.textWC.endChangePosition = -1
                MISACommon.buildMention(
                    requireView().findViewById<TextView>(R.id.tvParentComment),
                    this.parentComment?.commentContent ?: "",
                    mActivity,
                    null,
                    R.color.textBlack
                )
                // Prefill the reply with a mention of the parent comment's author, unless it is the current user
                if (this.parentComment?.userID != MISACommon.getCacheUser().userID) {
                    this.listMentionTemp.add(
                        MISACommon.cloneObject(
                            member,
                            Member::class.java
                        )
                    )
                    MISACommon.buildMention(
                        requireView().findViewById<EditText>(R.id.edComment),
                        "<p><span class=\"dx-mention\" spellcheck=\"false\" data-marker=\"@\" data-mention-value=\"${
                            member.fullName ?: ""
                        }\" data-id=\"[object Object]\"><span contenteditable=\"false\"><span class=\"tag-user\" user-id=\"${
                            member.userID ?: ""
                        }\" user-fullname=\"${member.fullName ?: ""}\" user-email=\"${
                            member.email ?: ""
                        }\">&nbsp;${
                            member.fullName ?: ""
                        }</span></span></span> </p>",
                        mActivity,
                        null
                    )
                }
                // Cancelling a reply hides the bar and also drops the whole comment draft, not
                // just the reply target.
                requireView().findViewById<AppCompatImageView>(R.id.ivCancelReplyComment)
                    .setOnClickListener {
                        requireView().findViewById<LinearLayout>(R.id.rlReplyComment).visibility =
                            View.GONE
                        clearDataComment()
                    }
            } else {
                requireView().findViewById<LinearLayout>(R.id.rlReplyComment).visibility =
                    View.GONE
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun chooseExecutorRelate(implementerMode: Boolean) {
        try {
            val listTaskAllowEdit = ArrayList<TaskDetailEntity?>()
            var isHaveNoPermission = false
            // Child tasks the user may edit are collected. Any task without permission only
            // triggers a toast, and the dialog still opens for the remaining ones.
            mPresenter.taskDetail?.childTasks?.forEach { item ->
                TaskBusiness.getHasEditPermissionDetail(item, mActivity) { isHasPermission ->
                    if (isHasPermission == false) {
                        isHaveNoPermission = true
                    } else {
                        listTaskAllowEdit.add(item)
                    }
                }
            }
            if (isHaveNoPermission) {
                showToastError(getString(R.string.do_not_allow_editing))
            }
            if (listTaskAllowEdit.isNotEmpty()) {
                ImplementAndRelateDialog().setChooseImplementerMode(true).setTaskDetail(mPresenter.taskDetail)
                    .setProjectId(mPresenter.taskDetail?.projectID).setAction(EActionProcessAllTask.CHOOSE_EXECUTOR)
                    .setChooseImplementerMode(implementerMode)
                    .setHandlerAll(true)
                    .setSelectImplementerConsumer { memberContact: Member? ->
                        if (memberContact != null) {
                            this@TaskDetailFragment.memberExecutor = memberContact
                            val listAsignee = ArrayList<AssigneeUpdateParam>()
                            // One AssigneeUpdateParam is built per editable child task, all with
                            // the same member, and they are sent together in a single call.
                            listTaskAllowEdit.forEach {
                                val assigneeUpdateParam = AssigneeUpdateParam()
                                assigneeUpdateParam.assigneeEmail = memberContact.email
                                assigneeUpdateParam.assigneeID = memberContact.userID
                                assigneeUpdateParam.assigneeName = memberContact.fullName
                                assigneeUpdateParam.assigneeJobPositionName = memberContact.jobPositionName
                                assigneeUpdateParam.taskID = it?.taskID
                                listAsignee.add(assigneeUpdateParam)
                            }
                            mPresenter.insertAsigneeMultipleTask(listAsignee)
                        }
                    }.setSelectRelatePeopleConsumer { }
                    .show(childFragmentManager)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    fun chooseProjectAndKanban() {
        // The icon fields are copied onto the nested project before the dialog opens. When project
        // is null, nothing is copied.
        mPresenter.taskDetail?.project?.projectIcon = mPresenter.taskDetail?.projectIcon
        mPresenter.taskDetail?.project?.projectIconColor = mPresenter.taskDetail?.projectIconColor
        ChooseProjectKanbanDialog(mPresenter.taskDetail, listConfigCustomViewForDisplay, mPresenter.responseDataDetail) {
            changeProject(it)
        }.show(parentFragmentManager)
    }

    fun clearDataComment() {
        try {
            isHaveCacheComment = false
            requireView().findViewById<EditText>(R.id.edComment).setText("")
            // listAttachEdit is cleared in place, so every holder of that list sees it emptied.
            // The other lists are replaced with new instances instead.
            taskId = null
            comment = null
            attachments = null
            commentId = 0
            parentComment = null
            fileCommentAdapter.clear()
            listAttachEdit?.clear()
            listAttachCommentAdd = ArrayList()
            listAttachEditSave = ArrayList()
            listMentionTemp = ArrayList()
        } catch (e: java.lang.Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun closeViewComment() {
        try {
            requireView().findViewById<LinearLayout>(R.id.lnCommentRoot).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.lnBottomTask).visibility = View.VISIBLE
            // A new comment (comment == null) that has text or attachments is kept as a cached
            // draft. Editing an existing comment, or an empty new one, clears everything on close.
            if (this.comment == null && (!MISACommon.isNullOrEmpty(
                    requireView().findViewById<EditText>(R.id.edComment).text.toString()
                ) || fileCommentAdapter.itemCount != 0)
            ) {
                this.isHaveCacheComment = true
            } else {
                clearDataComment()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun commentFocusChanged(
        fragment: TaskDetailFragment,
        view: View,
        hasFocus: Boolean
    ) {
        try {
            // The body runs 150 ms after the focus change, so it reads isSendComment and the
            // visibility of viewClone as they are then, not as they were when focus moved.
            Handler().postDelayed({
                try {
                    if (hasFocus) {
                        fragment.requireView().findViewById<AppCompatImageView>(R.id.ivShowOrHideAttach).visibility =
                            View.VISIBLE
                        fragment.requireView().findViewById<AppCompatImageView>(R.id.ivAttachComment).visibility =
                            View.GONE
                        fragment.requireView().findViewById<AppCompatImageView>(R.id.ivCameraComment).visibility =
                            View.GONE
                        fragment.requireView().findViewById<AppCompatImageView>(R.id.ivGalleryComment).visibility =
                            View.GONE
                    } else {
                        // On focus loss the comment panel closes only while viewClone is shown and
                        // no send is in progress.
                        if (fragment.requireView().findViewById<View>(R.id.viewClone).visibility == View.VISIBLE
                            && !fragment.isSendComment
                        ) {
                            fragment.closeViewComment()
                        }
                    }
                } catch (e: Exception) {
                    MISACommon.handleException(e)
                }
            }, 150)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun createAddTag() {
        // The tag icon is a square of icon_xlarge size. padding_small serves as both its top
        // margin and its padding on all four sides.
        val sizeIcon = resources.getDimensionPixelSize(R.dimen.icon_xlarge)
        val marginVertical = resources.getDimensionPixelSize(R.dimen.padding_small)
        val params = FrameLayout.LayoutParams(sizeIcon, sizeIcon)
        params.topMargin = marginVertical
        iconQuickAddTag = AppCompatImageView(mActivity).also { it.layoutParams = params }
        iconQuickAddTag.setPadding(marginVertical, marginVertical, marginVertical, marginVertical)
        iconQuickAddTag.setBackgroundResource(R.drawable.bg_null_gray_icon_selector)
        iconQuickAddTag.setImageResource(R.drawable.ic_add_tag)
    }

    private fun createLocationRequest(): LocationRequest {
        return LocationRequest.create().apply {
            // LocationRequest times are in milliseconds and the displacement is in metres: updates
            // come about every 30 s, no faster than every 10 s, and only after 30 m of movement.
            interval = 30000
            fastestInterval = 10000
            smallestDisplacement = 30f
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }
    }

    fun doneTask() {
        TaskBusiness.checkImplementWhenDoneTask(requireContext(), mPresenter.taskDetail) {
            DialogConfimrMessage.newInstance(
                getString(R.string.title_task_no_implement), getString(R.string.description_task_no_implement), getString(
                R.string.accept
            ), getString(R.string.cancel_button), ApplyTaskDetailAction(this@TaskDetailFragment, it), null, R.drawable.bg_accept_blue_selector
            ).show(parentFragmentManager)
        }
        // DialogFragment.show does not block, so the status is set to DONE and sent without
        // waiting for the dialog's answer.
        mPresenter.taskDetail?.statusEnum = TaskStatusEnum.DONE
        mPresenter.updateProcess(mPresenter.taskDetail)
        setViewProcess()
        setViewDueDate()
        setViewApproval()
    }

    private fun downloadFile(isDownload: Boolean, item: FileModel) {
        try {
            // A local copy is looked for at dirPath/fileId. When it is present, it is shared
            // (isDownload false) or opened; otherwise it is downloaded first.
            val file = File(dirPath + "/" + item.fileId)
            if (MISACommon.isFileExist(file)) {
                try {
                    if (!isDownload) {
                        val intent = Intent(Intent.ACTION_SEND)
                        val fileName: String = file.name
                        intent.type = URLConnection.guessContentTypeFromName(fileName)
                        // The authority string has to match the FileProvider authority declared in
                        // the manifest, or getUriForFile throws IllegalArgumentException.
                        val uri = FileProvider.getUriForFile(requireContext(), "vn.com.cyretro.tms.provider", file)
                        intent.putExtra(Intent.EXTRA_STREAM, uri)
                        startActivity(Intent.createChooser(intent, getString(R.string.share)))
                    } else {
                        showToastError(getString(R.string.save_success))

                        // After a save, only document, spreadsheet, PDF, presentation and audio
                        // files are opened in a viewer.
                        if (item.fileMimeType == FileMimeTypeEnum.DOC || item.fileMimeType == FileMimeTypeEnum.EXCEL || item.fileMimeType == FileMimeTypeEnum.PDF || item.fileMimeType == FileMimeTypeEnum.POWERPOINT || item.fileMimeType == FileMimeTypeEnum.AUDIO){
                            startActivity(MISACommon.getIntentViewFile(requireContext(), file))
                        }
                    }
                } catch (e: Exception) {
                    MISACommon.handleException(e)
                }
            } else {
                // The download runs on a plain thread, and isDownload is passed along to it.
                Thread { downloadFileInBackground(this, item, isDownload) }.start()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

}
