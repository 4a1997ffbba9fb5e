package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationSettingsRequest
import java.io.File
import java.util.Date
import java.util.UUID
import kotlinx.android.synthetic.main.fragment_task_detail.*
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.FileUtility
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.MisaToast
import vn.com.cyretro.tms.customview.dialog.DialogMessage
import vn.com.cyretro.tms.entity.enums.EnumCropByTypeScreen
import vn.com.cyretro.tms.entity.enums.EnumImageCropScreen
import vn.com.cyretro.tms.entity.enums.FileActionEnum
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.files.EFileType
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.forwardapproval.UnForwardApprovalParam
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskActivityLogEntity
import vn.com.cyretro.tms.entity.tasks.TaskApproval
import vn.com.cyretro.tms.entity.tasks.TaskApprovalUser
import vn.com.cyretro.tms.entity.tasks.TaskChecklistEntity
import vn.com.cyretro.tms.entity.tasks.TokenDownloadPublicMultipleParam
import vn.com.cyretro.tms.service.ServiceRetrofit
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.detail.ApprovalDetailFragment
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.cropimage.CropImageFragment
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.uploaddocument.UploadSignDocumentFragment
import vn.com.cyretro.tms.viewcontroller.viewimagefulls.dialogs.DialogFileAction

class TaskDetailFragment : BaseFragment<TaskDetailPresenter>(), ITaskDetailView {
    private lateinit var dialogDelete: DialogFileAction
    private var builder: LocationSettingsRequest.Builder? = null
    private var mlocationCallback: LocationCallback? = null
    private var cameraCount = 0

    /**
     * Hiển thị dialog thao tác với file đính kèm
     * @param fileModel
     */
    private fun showMoreActionForAttachItem(fileModel: FileModel) {
        // Without loaded task details there is nothing to act on, so no action dialog is shown.
        val taskDetail = mPresenter.taskDetail ?: return
        // Delete is allowed by task permission, or when the current user owns the task, assigned
        // it, or uploaded this file; any one is enough. The result goes to the presenter with the
        // delete request.
        val hasDeletePermission = MISACommon.hasTaskPermissionV2(
            taskDetail, TaskPermissionEnum.DeleteAttachment, requireContext()
        ) || taskDetail.ownerID == MISACommon.getCacheUser().userID
                || taskDetail.assignerID == MISACommon.getCacheUser().userID
                || fileModel.userID == MISACommon.getCacheUser().userID
        // Chỉ file loại 4 và 12 mới có tùy chọn cắt ảnh
        val hasOptionCrop = arrayListOf(4, 12).contains(fileModel.masterType)
        // The field is reassigned on every call, and the consumer below dismisses whichever dialog
        // this call created.
        dialogDelete = DialogFileAction.newInstance(
            hasOptionCrop, true, false
        ).setConsumer {
            when (it) {
                FileActionEnum.DOWNLOAD -> {
                    // true means save only; SHARE passes false so the file opens in a viewer once
                    // downloaded.
                    downloadFile(true, fileModel)
                }

                FileActionEnum.SHARE -> {
                    downloadFile(false, fileModel)
                }

                FileActionEnum.DELETE -> {
                    dialogDelete.dismiss()
                    // This local confirmation dialog shadows the field, so the accept handler
                    // dismisses the confirmation, not the action dialog closed just above.
                    val dialogDelete = DialogMessage.newInstance(
                        getString(R.string.delete_attachment_title),
                        getString(R.string.delete_attachment_message, fileModel.fileName),
                        getString(R.string.cancel),
                        getString(R.string.delete)
                    )
                    dialogDelete.setOnClickAccept {
                        dialogDelete.dismiss()
                        mPresenter.deleteAttachment(taskDetail, fileModel, hasDeletePermission)
                    }
                    dialogDelete.show(childFragmentManager)
                }

                FileActionEnum.CROP_IMAGE -> {
                    dialogDelete.dismiss()
                    val cropImageFragment = CropImageFragment.newInstance(
                        fileModel,
                        EnumCropByTypeScreen.FROM_IMAGE_DETAIL.type,
                        EnumImageCropScreen.SCREEN_IMAGE_PREVIEW.navigateScreen
                    )
                    addFragment(cropImageFragment)
                }

                FileActionEnum.HISTORY_APPROVAL -> {
                    // For type 4 the sourceID is itself the approval ID, or 0 when it is null.
                    // Other types store a group ID, which is matched to groupApprovalID to find
                    // the approval. If nothing matches, the approval ID passed on is null.
                    if (fileModel.masterType == 4) {
                        AloneFragmentActivity.with(this)
                            .parameters(
                                ApprovalDetailFragment.newBundle(
                                    taskDetail,
                                    TaskApproval(fileModel.sourceID?.toInt() ?: 0)
                                )
                            )
                            .start(ApprovalDetailFragment::class.java)
                    } else {
                        AloneFragmentActivity.with(this)
                            .parameters(
                                ApprovalDetailFragment.newBundle(
                                    taskDetail, TaskApproval(
                                        taskDetail.approvals?.find { approval ->
                                            approval?.groupApprovalID == fileModel.sourceID
                                        }?.taskApprovalID
                                    )
                                )
                            )
                            .start(ApprovalDetailFragment::class.java)
                    }
                }

                else -> {}
            }
        }
        dialogDelete.show(childFragmentManager)
    }

    /**
     * Cấp quyền truy cập vào vị trí
     */
    private fun showPermissionAlert() {
        // One granted location permission is enough; both are requested only when neither is held.
        if (ContextCompat.checkSelfPermission(
                mActivity,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                mActivity,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                mActivity, arrayOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
                ), 123
            )
        }
    }

    fun showViewAddCheckList() {
        try {
            // Showing and focusing only when hidden keeps repeated taps from re-requesting the
            // keyboard.
            if (rlEnterCheckList?.visibility != View.VISIBLE) {
                rlEnterCheckList?.visibility = View.VISIBLE
                MISACommon.showKeyboardWithEditText(edEnterCheckList)
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    fun showViewComment() {
        try {
            // The reply state is rechecked only when no mentions are pending.
            if (listMentionTemp.isNullOrEmpty()) {
                checkReplyComment()
            }
            checkAttachComment()
            lnCommentRoot?.visibility = View.VISIBLE
            // The comment bar takes the place of the bottom task bar, so only one is visible at a
            // time.
            lnBottomTask?.visibility = View.GONE
            MISACommon.setFocusDelay(mActivity, edComment)
            setCommentInfo()
            if (parentComment != null) {
                rlReplyComment?.visibility = View.VISIBLE
            } else {
                rlReplyComment?.visibility = View.GONE
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun startDownload(fileModel: FileModel, isDownload: Boolean) {
        try {
            // Lấy token tải file công khai rồi tải file về thư mục dirPath
            mPresenter.getToken(
                TokenDownloadPublicMultipleParam(
                    tenantID = AppPreferences.cacheUser.tenantCode, fileIDs = fileModel.fileId
                )
            ) { dataResponse ->
                val url =
                    "${ServiceRetrofit.baseUrl}/APIS/TaskAPI/api/download/filepublic/50/${dataResponse?.fileName}?token=${dataResponse?.token}"
                // The timestamp suffix gives repeated downloads of the same file distinct names,
                // e.g. "report.pdf_1700000000000". The same value rebuilds the path after
                // completion, so it must be computed once.
                val timestamp = Date().time
                PRDownloader.download(url, dirPath, "${fileModel.fileName}_$timestamp")
                    .build().setOnStartOrResumeListener {
                        // The loading dialog opens on start or resume and closes on completion or
                        // error.
                        showDialogLoading()
                    }.setOnPauseListener {
                    }.setOnCancelListener {
                    }.setOnProgressListener {
                    }.start(object : OnDownloadListener {
                        override fun onDownloadComplete() {
                            hideDialogLoading()
                            // Plain downloads stay in dirPath; share opens the saved file with the
                            // default viewer.
                            if (!isDownload) {
                                val file = File("$dirPath/${fileModel.fileName}_$timestamp")
                                startActivity(MISACommon.getIntentViewFileDefault(mActivity, file))
                            }
                        }

                        override fun onError(error: Error?) {
                            try {
                                hideDialogLoading()
                                val file = File("$dirPath/${fileModel.fileId}")
                                startActivity(MISACommon.getIntentViewFileDefault(mActivity, file))
                            } catch (e: Exception) {
                                hideDialogLoading()
                                MISACommon.handleException(e)
                            }
                        }
                    })
            }

        } catch (e: Exception) {
            MISACommon.handleException(e)
            val file = File("$dirPath/${fileModel.fileId}")
            startActivity(MISACommon.getIntentViewFileDefault(mActivity, file))
        }
    }

    private val startForResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                // A random UUID name keeps successive captures from colliding on the server.
                uploadFile(FileModel().apply {
                    fileName = "${UUID.randomUUID()}.jpg"
                    // captureImageFile must be set before the camera is launched, or the path and
                    // file are null.
                    path = captureImageFile?.absolutePath
                    fileType = EFileType.CAMERA_IMAGE.code
                    file = captureImageFile
                    cameraCount++
                })
            }
        }

    private val startForResultCameraUploadSign: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                AloneFragmentActivity.with(mActivity)
                    .parameters(
                        UploadSignDocumentFragment.newBundle(
                            taskID,
                            captureImageFile?.absolutePath,
                            EFileType.CAMERA_IMAGE.code,
                            null,
                            null,
                            mPresenter.taskDetail?.attachments,
                        )
                    )
                    .start(UploadSignDocumentFragment::class.java)
            }
        }

    private val startForResultFile: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                val fileModel = FileModel()
                val data: Intent? = it.data
                val fileURL = data?.data
                var file: File? = null
                if (fileURL != null) {
                    try {
                        // If the URI cannot be resolved to a file, the error is logged and nothing
                        // is uploaded or shown.
                        file = FileUtility.getFile(mActivity, fileURL)
                    } catch (e: Exception) {
                        MISACommon.handleException(e)
                    }
                    if (file != null) {
                        // Giới hạn dung lượng file tải lên là 25 MB
                        val length = file.length().toDouble() / (1024 * 1024)
                        if (length > 25.0) {
                            MisaToast(
                                requireContext(), getString(R.string.request_maxsize_video_upload), 0
                            ).show()
                        } else {
                            fileModel.file = file
                            // The picker's display name is used only when it has an extension;
                            // otherwise the resolved file's own name is used.
                            fileModel.fileName = if (!(FileUtility.getFileName(fileURL, mActivity)).contains(".")) {
                                file.name
                            } else {
                                FileUtility.getFileName(fileURL, mActivity)
                            }
                            fileModel.fileType = EFileType.FILE.code
                            uploadFile(fileModel)

                        }

                    }
                }
            }
        }

    private val startForResultFileSign: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                val data: Intent? = it.data
                val fileURL = data?.data
                // The raw URI string is passed, not a resolved file, with FILE code. The camera
                // flow instead passes an absolute path with CAMERA_IMAGE code, so the code tells
                // the receiver how to read the path.
                AloneFragmentActivity.with(mActivity)
                    .parameters(
                        UploadSignDocumentFragment.newBundle(
                            taskID,
                            fileURL?.toString(),
                            EFileType.FILE.code,
                            null,
                            null,
                            mPresenter.taskDetail?.attachments,
                        )
                    )
                    .start(UploadSignDocumentFragment::class.java)
            }
        }

    var dirPath: String? = null
    private var fusedLocationClient: FusedLocationProviderClient? = null
    private var mLocationRequest: LocationRequest? = null


    /**
     * Bắt đầu cập nhật vị trí
     */
    private fun startLocationUpdates() {
        // Without either location permission this returns silently and asks for nothing;
        // showPermissionAlert does the asking.
        if (ContextCompat.checkSelfPermission(
                mActivity,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                mActivity,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        } else {
            // If the client has not been created, the safe call skips the request and no updates
            // start.
            fusedLocationClient?.requestLocationUpdates(mLocationRequest, mlocationCallback, null)
        }
    }

    fun unAuthorizedApproval(user: TaskApprovalUser?) {
        try {
            // A null user still sends a request, with every user field null.
            mPresenter.unAuthorizedApproval(
                UnForwardApprovalParam(
                    fullName = user?.fullName,
                    taskApprovalId = user?.taskApprovalID,
                    taskApprovalUserId = user?.taskApprovalUserID,
                    taskId = mPresenter.taskDetail?.taskID
                )
            )
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Cập nhật check list lên server
     */
    fun updateCheckListToServer() {
        try {
            val listCheckList = mutableListOf<TaskChecklistEntity>()
            // A null adapter list throws here and is handled by the catch, so nothing is sent.
            // Otherwise the presenter gets a new list holding the same entities.
            checkListAdapter.data!!.forEach {
                listCheckList.add(it)
            }
            mPresenter.updateTaskChecklist(mPresenter.taskDetail, listCheckList)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private var captureImageFile: File? = null
    var parentComment: TaskActivityLogEntity? = null

    private fun updateCustomField(fragment: TaskDetailFragment) {
        fragment.customFieldAdapter.notifyDataSetChanged()
    }

    /**
     * -1 until a task is assigned; the sign-upload screens receive this value as is.
     */
    var taskID = -1
    var listMentionTemp = arrayListOf<Member>()
}
