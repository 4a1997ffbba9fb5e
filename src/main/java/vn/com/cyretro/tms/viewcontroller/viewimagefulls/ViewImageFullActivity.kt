/*
 * Shows a swipeable full-screen preview of task attachments passed in as JSON intent extras, and
 * offers download, share, delete, approval history and crop actions for the page on screen.
 * initView reads the extras first, then asks the presenter for edit permission, builds the pager
 * and wires the back and "more" buttons. The fields item and position hold the file on screen;
 * page changes update them and every action reads them. Download and share use a local copy in
 * dirPath when one exists, otherwise they get a token from the presenter and fetch the file with
 * PRDownloader. Presenter callbacks close the screen after a delete and post EventBus updates,
 * while video pages are paused and played on page changes and lifecycle events.
 */
package vn.com.cyretro.tms.viewcontroller.viewimagefulls

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.google.gson.reflect.TypeToken

import de.greenrobot.event.EventBus

import java.io.File
import java.net.URLConnection
import java.util.Date

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.base.activitites.BaseActivity
import vn.com.cyretro.tms.base.adapter.BaseFragmentPagerAdapter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.dialog.DialogMessage
import vn.com.cyretro.tms.customview.viewpager.ExtendedViewPager
import vn.com.cyretro.tms.entity.enums.EnumCropByTypeScreen
import vn.com.cyretro.tms.entity.enums.EnumImageCropScreen
import vn.com.cyretro.tms.entity.enums.FileActionEnum
import vn.com.cyretro.tms.entity.enums.FileMimeTypeEnum
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.tasks.TaskApproval
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TokenDownloadPublicMultipleParam
import vn.com.cyretro.tms.entity.uploadfile.DataUploadFileEntity
import vn.com.cyretro.tms.entity.uploadfile.SaveFileObject
import vn.com.cyretro.tms.eventbus.DeleteAttachFileEvent
import vn.com.cyretro.tms.eventbus.TaskDetailUpdateEvent
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.service.ServiceRetrofit
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.DateTimeUtils
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.detail.ApprovalDetailFragment
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.cropimage.CropImageFragment
import vn.com.cyretro.tms.viewcontroller.viewimagefulls.details.ImageFullFragment
import vn.com.cyretro.tms.viewcontroller.viewimagefulls.dialogs.DialogFileAction

/**
 * Activity side of the view contract: the presenter answers through getDetailSuccess, onFail and
 * onSuccessDeleteFile.
 */
class ViewImageFullActivity :
    BaseActivity<ViewImageFullActivityPresenter>(), IViewImageFullContract.IViewImageFullView {

    /**
     * File on the visible page: parsed from the ITEM extra, replaced in onPageSelected, and read
     * by every action in the "more" dialog.
     */
    private var item: FileModel? = null
    /**
     * Parsed from the IMAGES extra; initViews removes entries of other mime types in place, so
     * indexes in this list line up with pager pages only after that filtering.
     */
    private var images: ArrayList<FileModel>? = null
    /**
     * Index of the visible page: starts from the POSITION extra, is overwritten in initViews by
     * the index of item in the filtered list, and is kept current in onPageSelected.
     */
    private var position: Int = 0
    /**
     * Parsed from the TASK_DETAIL extra, replaced by an empty entity in only-view mode and by
     * getDetailSuccess when the presenter reloads the task.
     */
    lateinit var taskDetail: TaskDetailEntity
    /**
     * Action dialog built anew on each tap of the "more" button; the CROP_IMAGE branch dismisses
     * it before showing the crop screen.
     */
    lateinit var dialogDelete: DialogFileAction
    /**
     * Read from the TASK_ID extra, 0 when absent, and passed to the presenter's edit-permission
     * request.
     */
    private var taskIDDetail = 0
    /**
     * Folder where downloadFile looks for an existing copy and where PRDownloader saves new files;
     * set in initView.
     */
    private var dirPath: String? = null
    /**
     * fileId of the attachment whose delete was requested, sent along in DeleteAttachFileEvent
     * once the presenter reports success.
     */
    private var attachmentId: String? = null
    /**
     * From IS_VIEW_DOC; when true outside only-view mode, the task detail is reloaded from the
     * presenter.
     */
    private var mIsViewDocument = false
    private var isOnlyView = false
    /**
     * Remembers whether the user chose download (true) or share (false) while the storage
     * permission request is pending.
     */
    private var pendingIsDownload = true
    /**
     * One page fragment per pager page, in the same order as the titles list; the video helpers
     * address pages by index here.
     */
    private val fragments = ArrayList<Fragment>()

    /**
     * Intent extra keys shared by both start variants and getDataFromIntent.
     */
    companion object {
        private const val IMAGES = "IMAGES"
        private const val POSITION = "POSITION"
        private const val ITEM = "ITEM"
        private const val TASK_ID = "TASK_ID"
        private const val TASK_DETAIL = "TASK_DETAIL"
        private const val IS_VIEW_DOC = "IS_VIEW_DOC"
        private const val IS_ONLY_VIEW = "IS_ONLY_VIEW"
        // Request code sent with the storage permission request and matched in
        // onRequestPermissionsResult.
        val REQUEST_DOWNLOAD = 1995

        /**
         * open screen
         *
         * @param context        Context
         * @param itemModel      FileModel
         * @param images        ArrayList<FileModel>?
         * @param position       Int
         */
        fun start(context: Context, itemModel: FileModel?, images: ArrayList<FileModel>?, position: Int, isOnlyView: Boolean = true) {
            // This variant puts no TASK_ID or TASK_DETAIL extras, so getDataFromIntent reads 0 for
            // the task id; isOnlyView defaults to true here, which hides the "more" button.
            val intent = Intent(context, ViewImageFullActivity::class.java)
            // A null list is handed to the converter as an empty string instead of a list.
            val imagesJson = MISACommon.convertObjectToJsonString(images ?: "")
            // A null item leaves the ITEM extra null, so getDataFromIntent leaves item null.
            val itemJson = itemModel?.let { MISACommon.convertObjectToJson(it) }
            intent.putExtra(IMAGES, imagesJson)
            intent.putExtra(ITEM, itemJson)
            intent.putExtra(POSITION, position)
            intent.putExtra(IS_ONLY_VIEW, isOnlyView)
            context.startActivity(intent)
        }

        /**
         * open screen
         *
         * @param context        Context
         * @param itemModel      FileModel
         * @param images        ArrayList<FileModel>?
         * @param position       Int
         * @param taskId         Int
         * @param taskDetailEntity String
         */
        fun start(
            context: Context,
            itemModel: FileModel?,
            images: ArrayList<FileModel>?,
            position: Int,
            taskId: Int,
            taskDetailEntity: String,
            isViewDocument: Boolean = false, isOnlyView: Boolean = false
        ) {
            // Same extras as the first variant plus the task id, the task detail JSON as given,
            // and the view-document flag; isOnlyView defaults to false here.
            val intent = Intent(context, ViewImageFullActivity::class.java)
            val imagesJson = MISACommon.convertObjectToJsonString(images ?: "")
            val itemJson = itemModel?.let { MISACommon.convertObjectToJson(it) }
            intent.putExtra(IMAGES, imagesJson)
            intent.putExtra(ITEM, itemJson)
            intent.putExtra(POSITION, position)
            intent.putExtra(TASK_ID, taskId)
            intent.putExtra(TASK_DETAIL, taskDetailEntity)
            intent.putExtra(IS_VIEW_DOC, isViewDocument)
            intent.putExtra(IS_ONLY_VIEW, isOnlyView)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_view_image_full
    }

    override fun getPresenter(): ViewImageFullActivityPresenter {
        // The presenter shares the activity's compositeDisposable from BaseActivity.
        return ViewImageFullActivityPresenter(this, compositeDisposable)
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // Must run first: the title, the permission request and initViews below all read the
        // fields it fills.
        getDataFromIntent()
        window.statusBarColor = Color.BLACK
        // Title of the starting file; onPageSelected replaces it as the user swipes.
        findViewById<TextView>(R.id.tvFileName).text = this.item?.fileName ?: ""
        // Asks the presenter for edit permission on taskIDDetail, which is 0 for screens opened
        // through the first start variant.
        mPresenter.getHasEditPermission(taskIDDetail)
        initViews()
        // Only the dialog actions read dirPath, and they can run only after initView returns, so
        // setting it after initViews is early enough.
        dirPath = MISACommon.getExternalPath(this@ViewImageFullActivity)
        findViewById<AppCompatImageView>(R.id.ivBack).onClick {
            finish()
        }
        // True when the user holds DeleteAttachment or is the task's owner or assigner. Otherwise
        // it is true only when the user uploaded the file on the visible page. It is
        // evaluated on each call, for the current item.
        fun hasDeletePermission() = if (!MISACommon.hasTaskPermissionV2(taskDetail, TaskPermissionEnum.DeleteAttachment, this)
            && taskDetail.ownerID != MISACommon.getCacheUser().userID
            && taskDetail.assignerID != MISACommon.getCacheUser().userID
        ) {
            // if user is owner of attachment => can delete item
            item?.userID == MISACommon.getCacheUser().userID
        } else true

        findViewById<AppCompatImageView>(R.id.ivMore).setOnClickListener {
            MISACommon.disableView(it)
            // The first dialog flag is true when the current item's masterType is 4 or 12; the
            // consumer below maps each chosen FileActionEnum to its handler.
            dialogDelete = DialogFileAction.newInstance(arrayListOf(4, 12).contains(item?.masterType), true, true)
                .setConsumer { fileActionEnum ->
                    when (fileActionEnum) {
                        // true saves the file and may open it; false in the next line shares it
                        // instead.
                        FileActionEnum.DOWNLOAD -> downloadFile(true)
                        FileActionEnum.SHARE -> downloadFile(false)
                        FileActionEnum.DELETE -> {
                            // Deletion needs a confirmation dialog first; every permission check
                            // runs only after the user accepts.
                            val dialog = DialogMessage.newInstance(getString(R.string.delete_attachment_title), getString(R.string.delete_attachment_message, item?.fileName), getString(R.string.cancel), getString(R.string.delete))
                            dialog.setOnClickAccept(object : DialogMessage.OnClickAccept {
                                override fun onClickAccept() {
                                    dialog.dismissAllowingStateLoss()
                                    val dataDeleteFile = ArrayList<DataUploadFileEntity>()
                                    images?.forEachIndexed { index, _ ->
                                        if (index == position) {
                                            dataDeleteFile.add(DataUploadFileEntity(fileName = item?.fileName, fileId = item?.fileId, state = 3)) // 3: delete
                                        } else {
                                            dataDeleteFile.add(DataUploadFileEntity(fileName = item?.fileName, fileId = item?.fileId, state = 2))
                                        }
                                    }
                                    // Takes a snapshot of item so that the request and
                                    // attachmentId refer to the same file.
                                    val item = item
                                    // First gate: when the presenter's pending-approval flag is
                                    // false or null and the user lacks DeleteAttachment, the
                                    // delete is refused with a toast.
                                    if (mPresenter.hasPermissionPendingApproval != true && !MISACommon.hasTaskPermissionV2(
                                            taskDetail,
                                            TaskPermissionEnum.DeleteAttachment,
                                            this@ViewImageFullActivity
                                        )
                                    ) {
                                        showToastError(getString(R.string.permission_has_pending_approval))
                                    } else {
                                        // Second gate: an explicit false flag together with full
                                        // permission on the task's project also refuses, and
                                        // return leaves onClickAccept.
                                        if (mPresenter.hasPermissionPendingApproval == false && MISACommon.checkFullPermission(
                                                taskDetail.projectID
                                            )
                                        ) {
                                            showToastError(getString(R.string.permission_has_pending_approval))
                                            return
                                        }
                                        if (hasDeletePermission()) {
                                            // fileType is the extension with a leading dot, for
                                            // example "report.pdf" gives ".pdf", while "README"
                                            // gives "" because substringAfterLast returns the
                                            // empty default, takeIf turns it into null and the
                                            // elvis yields "".
                                            mPresenter.deleteAttachment(
                                                arrayListOf(
                                                    SaveFileObject(
                                                        fileID = item?.fileId,
                                                        fileName = item?.fileName,
                                                        fileType = item?.fileName?.substringAfterLast(".", "")?.takeIf { it.isNotEmpty() }?.let { ".$it" } ?: "",
                                                        fileSize = item?.fileSize,
                                                        masterID = item?.masterID,
                                                        masterType = item?.masterType,
                                                        state = 3, // delete
                                                        editVersion = item?.editVersion,
                                                        createdBy = MISACommon.getCacheUser().userID,
                                                        createdByFullName = MISACommon.getCacheUser().fullName
                                                    )
                                                )
                                            )
                                            // Recorded only after a request is sent, so
                                            // onSuccessDeleteFile can report which attachment went
                                            // away.
                                            attachmentId = item?.fileId
                                        } else {
                                            showToastError(getString(R.string.no_permission))
                                        }
                                    }
                                }
                            })
                            dialog.show(supportFragmentManager)
                        }
                        FileActionEnum.HISTORY_APPROVAL -> {
                            // For masterType 4, sourceID is parsed as the approval id, with "0"
                            // used when it is null; a non-numeric sourceID makes toInt throw.
                            if (item?.masterType == 4) {
                                AloneFragmentActivity.with(this)
                                    .parameters(
                                        ApprovalDetailFragment.newBundle(
                                            taskDetail,
                                            TaskApproval((item?.sourceID ?: "0").toInt())
                                        )
                                    )
                                    .start(ApprovalDetailFragment::class.java)
                            } else {
                                // Otherwise the approval is looked up in taskDetail.approvals_2 by
                                // groupApprovalID matching sourceID; when none matches,
                                // TaskApproval gets a null id.
                                AloneFragmentActivity.with(this)
                                    .parameters(
                                        ApprovalDetailFragment.newBundle(
                                            taskDetail,
                                            TaskApproval(taskDetail.approvals_2?.firstOrNull {
                                                it?.groupApprovalID == item?.sourceID
                                            }?.taskApprovalID)
                                        )
                                    )
                                    .start(ApprovalDetailFragment::class.java)
                            }
                        }
                        FileActionEnum.CROP_IMAGE -> {
                            // Dismisses the action dialog before the crop screen is added to
                            // frmCropImage.
                            dialogDelete.dismiss()
                            item?.let {
                                // newInstance may return null, in which case no crop screen is
                                // shown.
                                CropImageFragment.newInstance(
                                    it,
                                    EnumCropByTypeScreen.FROM_IMAGE_DETAIL.type,
                                    EnumImageCropScreen.SCREEN_IMAGE_PREVIEW.navigateScreen
                                )?.let { fragment ->
                                    mNavigator.addFragment(R.id.frmCropImage, fragment)
                                }
                            }
                        }
                        else -> {
                        }
                    }
                }
            dialogDelete.show(supportFragmentManager)
        }
    }

    /**
     * Fills the screen state from the extras; any failure goes to MISACommon.handleException,
     * leaving the remaining fields at their defaults.
     */
    private fun getDataFromIntent() {
        try {
            // Gson needs a TypeToken to keep the ArrayList<FileModel> element type at runtime.
            val type = object : TypeToken<ArrayList<FileModel>>() {}.type
            val imagesJson = intent?.getStringExtra(IMAGES) ?: ""
            this.images = MISACommon.convertJsonToList(imagesJson, type)
            position = intent?.getIntExtra(POSITION, 0) ?: 0
            taskIDDetail = intent?.getIntExtra(TASK_ID, 0) ?: 0
            // Inner try so that a failure parsing item or task detail still lets the flags below
            // be read.
            try {
                val itemJson = intent?.getStringExtra(ITEM)
                item = itemJson?.let { MISACommon.convertJsonToObject(it, FileModel::class.java) }
                taskDetail =
                    MISACommon.convertJsonToObject(intent?.getStringExtra(TASK_DETAIL) ?: "", TaskDetailEntity::class.java)
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
            mIsViewDocument = intent?.getBooleanExtra(IS_VIEW_DOC, false) ?: false
            isOnlyView = intent?.getBooleanExtra(IS_ONLY_VIEW, false) ?: false

            // Only-view mode hides the "more" button, so no action can run, and swaps in an empty
            // task entity.
            if (isOnlyView) {
                findViewById<AppCompatImageView>(R.id.ivMore).visibility = View.GONE
                taskDetail = TaskDetailEntity()
            } else if (mIsViewDocument && taskDetail.taskID != null) {
                // The reloaded entity arrives later through getDetailSuccess and replaces the
                // parsed one.
                mPresenter.getTaskDetail(taskDetail.taskID)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Builds the pager pages; for an IMAGE item from [image A, pdf B, image C] the list becomes
     * [A, C] with two pages, while for a PDF item only PDFs are kept and a single page is built
     * for the entry whose fileId matches.
     */
    private fun initViews() {
        val titles = arrayListOf<String>()
        if (item?.fileMimeType == FileMimeTypeEnum.IMAGE) {
            images?.removeAll { it.fileMimeType != FileMimeTypeEnum.IMAGE }
        } else {
            images?.removeAll { it.fileMimeType != item?.fileMimeType }
        }
        if (item?.fileMimeType == FileMimeTypeEnum.IMAGE) {
            images?.forEach {
                titles.add(it.fileName ?: "")
                fragments.add(ImageFullFragment().setImage(it))
            }
        } else {
            // Non-image files get one page; if no entry matches, the page is built with a null
            // file.
            val image = images?.firstOrNull { it.fileId == item?.fileId }
            titles.add(image?.fileName ?: "")
            fragments.add(ImageFullFragment().setImage(image))
        }
        findViewById<ExtendedViewPager>(R.id.vpViewImageDetails).adapter =
            BaseFragmentPagerAdapter(supportFragmentManager, fragments, titles)
        // get specific position of image or video in list
        images?.forEachIndexed { index, fileModel ->
            if (fileModel.fileId.equals(item?.fileId)) {
                position = index
            }
        }
        findViewById<ExtendedViewPager>(R.id.vpViewImageDetails).currentItem = position
        // Keeps up to five pages on each side alive, so the page fragments that pauseAllVideo
        // reaches stay created while the user swipes.
        findViewById<ExtendedViewPager>(R.id.vpViewImageDetails).offscreenPageLimit = 5
        findViewById<ExtendedViewPager>(R.id.vpViewImageDetails).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Pages and images share indexes in the image case, so the page index picks the
                // matching file.
                item = images?.get(position)
                findViewById<TextView>(R.id.tvFileName).text = titles[findViewById<ExtendedViewPager>(R.id.vpViewImageDetails).currentItem]
                this@ViewImageFullActivity.position = position
                // if it is a video
                if (item?.fileMimeType == FileMimeTypeEnum.VIDEO) {
                    // Pauses every video page and then plays only the newly selected one.
                    pauseAllVideo()
                    playVideo(position)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        // auto play for init video
        findViewById<ExtendedViewPager>(R.id.vpViewImageDetails).postDelayed({
            val fileMimeType = images?.get(position)?.fileMimeType
            // if it is a video
            if (fileMimeType == FileMimeTypeEnum.VIDEO) {
                playVideo(findViewById<ExtendedViewPager>(R.id.vpViewImageDetails).currentItem)
            }
        }, 500)
    }

    /**
     * Presenter callback for getTaskDetail: the fresh entity is used by later permission and
     * approval checks.
     */
    override fun getDetailSuccess(taskDetailEntity: TaskDetailEntity) {
        taskDetail = taskDetailEntity
    }

    /**
     * Shares or saves the current file, reusing the copy at dirPath/fileId when present and
     * downloading it otherwise.
     */
    private fun downloadFile(isDownload: Boolean) {
        try {
            // The local copy is named by fileId alone, for example dirPath "/x" and fileId "abc"
            // give "/x/abc".
            val file = File("$dirPath/${item?.fileId}")
            if (MISACommon.isFileExist(file)) {
                try {
                    if (!isDownload) {
                        val share = Intent(Intent.ACTION_SEND)
                        // The share MIME type is guessed from the file name, and the URI comes
                        // from the app's FileProvider authority.
                        share.type = URLConnection.guessContentTypeFromName(file.name)
                        share.putExtra(
                            Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                                this@ViewImageFullActivity,
                                "vn.com.cyretro.tms.provider", file
                            )
                        )
                        startActivity(Intent.createChooser(share, getString(R.string.share)))
                    } else {
                        // show toast success
                        showToastError(getString(R.string.save_success))
                        // if file is doc, excel, pdf, powerpoint or audio => open file
                        if (item?.fileMimeType == FileMimeTypeEnum.DOC
                            || item?.fileMimeType == FileMimeTypeEnum.EXCEL
                            || item?.fileMimeType == FileMimeTypeEnum.PDF
                            || item?.fileMimeType == FileMimeTypeEnum.POWERPOINT
                            || item?.fileMimeType == FileMimeTypeEnum.AUDIO
                        ) {
                            // Only DOC, EXCEL, PDF, POWERPOINT and AUDIO files are opened after
                            // saving; images and videos only show the toast.
                            startActivity(MISACommon.getIntentViewFile(this@ViewImageFullActivity, file))
                        }
                    }
                } catch (e: Exception) {
                    MISACommon.handleException(e)
                }
            } else {
                // The permission check and startDownload run on a new background thread.
                Thread {
                    try {
                        // check permission download
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            // if permission is true => call api find down link => download
                            startDownload(isDownload)
                        } else { // if permission isn't true => ask permission
                            // Stored so that onRequestPermissionsResult resumes the same action
                            // the user picked.
                            pendingIsDownload = isDownload
                            ActivityCompat.requestPermissions(
                                this@ViewImageFullActivity,
                                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                REQUEST_DOWNLOAD
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }.start()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Continues a download that waited for the storage permission.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The download waits for the answer but starts on either one, as it did before: newer
        // Android versions always refuse this permission, and the download still works there.
        if (requestCode == REQUEST_DOWNLOAD) {
            startDownload(pendingIsDownload)
        }
    }

    /**
     * call api get token
     * @param isDownload Boolean is download or share
     */
    private fun startDownload(isDownload: Boolean) {
         try {
            // The presenter's callback receives the object whose fileName and token build the
            // public download URL.
            mPresenter.getToken(TokenDownloadPublicMultipleParam(fileId = item?.fileId, tenantCode = AppPreferences.getCacheUser().tenantCode)) {
                // The URL joins the service base URL, the fixed filepublic path, the server-side
                // file name, and the token as a query parameter.
                val url = ServiceRetrofit.baseUrl + "/APIS/TaskAPI/api/download/filepublic/50/" + it?.fileName + "?token=" + it?.token
                val date = Date().time
                val text = DateTimeUtils.convertServerTime(Date(), "yyyy-MM-dd")
                val extension = item?.fileName?.split(".")
                // Saved names get the day text and epoch millis: "report.pdf" becomes "report_" +
                // day + millis + ".pdf", while a name with no dot such as "notes" becomes millis +
                // "notes".
                val fileNameDate = if ((extension?.size ?: 0) > 1) {
                    val extensionFile = extension?.lastOrNull() ?: ""
                    val fileName = "${item?.fileName?.replace(".$extensionFile", "") ?: ""}_$text$date.$extensionFile"
                    fileName
                } else {
                    // add time to start of file name
                    val fileName = "$date${item?.fileName ?: ""}"
                    fileName
                }
                 // PRDownloader saves into dirPath under the dated name, so later cache checks by
                 // fileId look for a different name.
                 PRDownloader.download(url, dirPath, fileNameDate)
                    .build()
                     .setOnStartOrResumeListener {
                         // A loading dialog shows while the download runs; the completion and
                         // error handlers hide it.
                         showDialogLoading()
                     }
                     .setOnPauseListener {
                     }
                     .setOnCancelListener {
                     }
                     .setOnProgressListener {
                     }
                     .start(object : OnDownloadListener {
                         // Same share or open handling as the cached branch, applied to the newly
                         // saved file.
                         override fun onDownloadComplete() {
                             hideDialogLoading()
                             val file = File("$dirPath/$fileNameDate")
                             if (!isDownload) {
                                 val share = Intent(Intent.ACTION_SEND)
                                 share.type = URLConnection.guessContentTypeFromName(file.name)
                                 share.putExtra(
                                     Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                                         this@ViewImageFullActivity,
                                         "vn.com.cyretro.tms.provider", file
                                     )
                                 )
                                 startActivity(Intent.createChooser(share, getString(R.string.share)))
                             } else {
                                 // show toast success
                                 showToastError(getString(R.string.save_success))
                                 // if file is doc, excel, pdf, powerpoint or audio => open file
                                 if (item?.fileMimeType == FileMimeTypeEnum.DOC
                                     || item?.fileMimeType == FileMimeTypeEnum.EXCEL
                                     || item?.fileMimeType == FileMimeTypeEnum.PDF
                                     || item?.fileMimeType == FileMimeTypeEnum.POWERPOINT
                                     || item?.fileMimeType == FileMimeTypeEnum.AUDIO
                                 ) {
                                     startActivity(MISACommon.getIntentViewFile(this@ViewImageFullActivity, file))
                                 }
                             }
                         }

                         override fun onError(error: com.downloader.Error) {
                             hideDialogLoading()
                             // Any download error shows one generic application error toast.
                             showToastError(getString(R.string.ApplicationError))
                         }
                     })
            }
         } catch (e: Exception) {
             MISACommon.handleException(e)
         }
    }

    /**
     * Presenter failure callback: shows a generic service error toast.
     */
    override fun onFail() {
        try {
            showToastError(getString(R.string.ServiceError))
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onPause() {
        super.onPause()
        // Pauses only when the list holds at least one video, so pure image galleries skip the
        // fragment loop.
        val hasVideo = images?.any { it.fileMimeType == FileMimeTypeEnum.VIDEO } ?: false
        if (hasVideo) {
            pauseAllVideo()
        }
    }

    override fun onResume() {
        super.onResume()
        // Posted to the pager so playback starts after the pending layout pass, resuming the
        // visible page if the list holds a video.
        findViewById<ExtendedViewPager>(R.id.vpViewImageDetails).post {
            val hasVideo = images?.any { it.fileMimeType == FileMimeTypeEnum.VIDEO } ?: false
            if (hasVideo) {
                playVideo(findViewById<ExtendedViewPager>(R.id.vpViewImageDetails).currentItem)
            }
        }
    }

    /**
     * Presenter callback after a delete: closes the screen, asks task detail screens to refresh,
     * and names the removed attachment.
     */
    override fun onSuccessDeleteFile() {
        try {
            finish()
            EventBus.getDefault().post(TaskDetailUpdateEvent())
            EventBus.getDefault().post(attachmentId?.let { DeleteAttachFileEvent(it) })
            // Uses MISACommon's toast with this context because the activity is already finishing.
            MISACommon.showToastError(this, getString(R.string.delete_success), 0)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Pauses every page fragment, since more than one may have been playing across kept-alive
     * pages.
     */
    fun pauseAllVideo() {
        fragments.forEach {
            if (it is ImageFullFragment) {
                it.pauseVideo()
            }
        }
    }

    /**
     * Out-of-range indexes and fragments that are not ImageFullFragment are ignored.
     */
    fun pauseVideo(index: Int) {
        (fragments.getOrNull(index) as? ImageFullFragment)?.pauseVideo()
    }

    /**
     * Same index rules as pauseVideo; used on page selection, on resume, and for the first page
     * after setup.
     */
    fun playVideo(index: Int) {
        (fragments.getOrNull(index) as? ImageFullFragment)?.playVideo()
    }
}
