/*
 * Shows a print template merged with one task's data as a PDF preview, and offers electronic
 * signing, download and sharing of it. initView reads the template and task from JSON arguments,
 * builds the preview URL from the template type and an encoded file name, and starts a background
 * download into dirPath. When the download finishes, the file is rendered in the PDF view. The
 * "more" icon opens an action sheet, and handleAction turns the choice into a signing request, a
 * Word download or a share. Downloading, rendering and sharing all rely on dirPath and
 * printTemplateID naming the same "<printTemplateID>.pdf" file, so initView must run before any
 * action.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.template

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.google.gson.Gson
import com.rajat.pdfviewer.PdfRendererView
import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.entity.BaseAppResponse
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.chipview.chipslayoutmanager.util.log.Log
import vn.com.cyretro.tms.entity.documentsign.EventBack
import vn.com.cyretro.tms.entity.enums.ApprovalMoreOptionEnum
import vn.com.cyretro.tms.entity.enums.TemplateActionEnum
import vn.com.cyretro.tms.entity.files.EFileType
import vn.com.cyretro.tms.entity.tasks.SignFileTemplateParam
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TemplateProjectEntity
import vn.com.cyretro.tms.entity.uploadfile.DataUploadFileEntity
import vn.com.cyretro.tms.service.ServiceRetrofit
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.uploaddocument.UploadSignDocumentFragment
import vn.com.cyretro.tms.viewcontroller.viewimagefulls.ViewImageFullActivity

/**
 * Runs inside a host activity: the close icon and an EventBack event both finish that activity
 * rather than dismissing a sheet.
 */
class PreviewTemplateBottomSheet : BaseFragment<TemplatePresenter>(), ITemplateView {

    companion object {
        private const val KEY_LIST_TEMPLATE = "KEY_LIST_TEMPLATE"
        private const val KEY_TASK_DETAIL = "KEY_TASK_DETAIL"
        /**
         * Both objects are stored as JSON strings under fixed keys, and getDataBundle reads them
         * back with the same keys; a null argument is written by Gson as the text "null".
         */
        fun newBundle(listTemplate: TemplateProjectEntity?, taskDetail: TaskDetailEntity?): Bundle {
            return bundleOf(
                KEY_LIST_TEMPLATE to Gson().toJson(listTemplate),
                KEY_TASK_DETAIL to Gson().toJson(taskDetail)
            )
        }
    }

    /**
     * Stays empty until initView builds it; startDownload sends its request to whatever this
     * holds.
     */
    private var urlDownLoad = ""
    /**
     * Set from MISACommon.getExternalPath in initView; the download, the renderer and the share
     * action all look for "<printTemplateID>.pdf" inside this folder.
     */
    private var dirPath: String? = null
    /**
     * These defaults are replaced in getDataBundle by whatever convertJsonToObject returns for the
     * argument JSON.
     */
    var templateProjectEntity: TemplateProjectEntity? = TemplateProjectEntity()
    var taskDetail: TaskDetailEntity? = TaskDetailEntity()

    private var consumer: ((ApprovalMoreOptionEnum) -> Unit)? = null

    /**
     * Downloads the template merged with the task data and opens it
     */
    private fun downloadFileTypeDoc() {
        try {


            // The request pairs printTemplateID with taskID, as signElectric does. Work runs on
            // the IO scheduler and callbacks arrive on the main thread, so the toast and
            // startActivity calls below run on the UI thread.
            ServiceRetrofit.newInstance()
                .downLoadTemplateAfterMergeData(
                    SignFileTemplateParam(
                        templateProjectEntity?.printTemplateID, taskDetail?.taskID
                    )
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<ResponseBody> {
                    // Any network or parsing failure gives only the generic error toast, and only
                    // while the fragment still has a context.
                    override fun onError(throwable: Throwable) {
                        context?.let {
                            MISACommon.showToastError(
                                it, getString(R.string.ApplicationError)
                            )
                        }
                    }

                    override fun onNext(response: ResponseBody) {
                        try {

                            val directoryPath = Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOWNLOADS
                            )

                            // Desired folder name
                            val folderName = "SignElectric"

                            // Creating a File object with the desired path and folder name
                            val folder = File(directoryPath, folderName)

                            // attachmentDocID is used as the file name as it is. The fallback of
                            // current milliseconds plus ".docx" is used only when that ID is null.
                            val fileName =
                                templateProjectEntity?.attachmentDocID ?: "${System.currentTimeMillis()}.docx"
                            val fileSave = File(folder, fileName)

                            // An existing file with this name is opened straight away and the
                            // response body is not read. Otherwise the folder is created and the
                            // body is copied off the main thread.
                            if (!fileSave.exists()) {
                                folder.mkdirs()

                                val scope = CoroutineScope(Dispatchers.IO)
                                // saveFile opens the viewer itself once the copy is done, so
                                // nothing follows this launch.
                                scope.launch {
                                    saveFile(response, fileSave)
                                }
                            } else {
                                val intentViewFile = MISACommon.getIntentViewFile(
                                    mActivity, fileSave
                                )
                                activity?.startActivity(intentViewFile)
                            }


                        } catch (e: Exception) {
                            MISACommon.handleException(e)
                        }
                    }

                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                })

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * getDataBundle
     */
    private fun getDataBundle() {
        val jsonListTemplate = arguments?.getString(KEY_LIST_TEMPLATE) ?: ""
        templateProjectEntity =
            MISACommon.convertJsonToObject(jsonListTemplate, TemplateProjectEntity::class.java)

        val jsonTaskDetail = arguments?.getString(KEY_TASK_DETAIL) ?: ""
        taskDetail = MISACommon.convertJsonToObject(jsonTaskDetail, TaskDetailEntity::class.java)

    }

    /**
     * Asks the server for the files to sign for this template and task, then opens
     * UploadSignDocumentFragment with them and with the task's existing attachments.
     */
    private fun signElectric() {
        try {
            ServiceRetrofit.newInstance().getSignFileTemplate(
                body = SignFileTemplateParam(
                    templateProjectEntity?.printTemplateID, taskDetail?.taskID
                )
            ).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<BaseAppResponse<ArrayList<DataUploadFileEntity>>> {
                    override fun onError(throwable: Throwable) {
                        context?.let {
                            MISACommon.showToastError(
                                it, getString(R.string.ApplicationError)
                            )
                        }
                    }

                    override fun onNext(response: BaseAppResponse<ArrayList<DataUploadFileEntity>>) {
                        // An unsuccessful response is ignored without any message to the user.
                        if (response.success) {
                            // Each returned entry gets attachmentID copied from fileID and state
                            // set to 1 before the list is sent on as JSON.
                            response.data?.forEach {
                                it?.attachmentID = it?.fileID
                                it?.state = 1
                            }

                            AloneFragmentActivity.with(mActivity)
                                .parameters(
                                    UploadSignDocumentFragment.newBundle(
                                        taskDetail?.taskID,
                                        null,
                                        EFileType.SIGN_ELECTRIC.code,
                                        null,
                                        null,
                                        taskDetail?.attachments,
                                        fileSignElectricList = Gson().toJson(
                                            response.data
                                        )
                                    )
                                )
                                .start(UploadSignDocumentFragment::class.java)
                        }
                    }

                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                })

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun startDownload() {
        try {
            // The file is saved as "<printTemplateID>.pdf" in dirPath, and the session header
            // value is read decrypted from preferences. The start, pause, cancel and progress
            // listeners do nothing.
            PRDownloader.download(urlDownLoad, dirPath, "${templateProjectEntity?.printTemplateID}.pdf")
                .setHeader("x-sessionid", AppPreferences.getStringDecrypt("COOKIE")).build().setOnStartOrResumeListener {

                }.setOnPauseListener {

                }.setOnCancelListener {


                }.setOnProgressListener {


                }
                .start(object : OnDownloadListener {
                    override fun onDownloadComplete() {
                        // Rebuilds the same path that was passed to PRDownloader so the renderer
                        // opens the file that was just written.
                        val dir = "$dirPath/${templateProjectEntity?.printTemplateID}.pdf"
                        val file = File(dir)
                        requireView().findViewById<PdfRendererView>(R.id.pdfView)
                            .initWithFile(file)
                    }

                    override fun onError(error: com.downloader.Error) {
                        MISACommon.showToastError(
                            requireContext(),
                            getString(R.string.ApplicationError),
                            0
                        )

                    }

                })

        } catch (exception: Exception) {
            MISACommon.handleException(exception)
        }
    }

    /**
     * Receives events once initView has registered this fragment with the default EventBus.
     */
    @Subscribe
    fun eventBack(event: EventBack) {
        activity?.finish()
    }

    override fun initView(rootView: View) {
        EventBus.getDefault().register(this)
        // Must run before the title, URL and file name are built, because all of them read the
        // parsed template and task.
        getDataBundle()
        requireView().findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener {
            MISACommon.disableView(it)
            activity?.finish()
        }
        requireView().findViewById<AppCompatTextView>(R.id.tvTitle).text =
            templateProjectEntity?.printTemplateName

        dirPath = MISACommon.getExternalPath(requireContext())
        val directory = File("$dirPath/${templateProjectEntity?.printTemplateID}")
        // Slashes and percent signs become underscores before URL encoding, so the name stays one
        // path segment and decodes back unchanged. For example, "Plan/Q1 50%" becomes "Plan_Q1
        // 50_" and is then encoded as "Plan_Q1%2050_".
        val name = "${taskDetail?.taskName}_${templateProjectEntity?.printTemplateName}"
        // URLEncoder uses form encoding, which writes spaces as "+", so "+" is changed to "%20" to
        // keep spaces as spaces inside a URL path.
        val fileName = URLEncoder.encode(
            name.replace("/", "_").replace("%", "_"),
            Charsets.UTF_8.name()
        ).replace("+", "%20")
        // Type 1 selects GetPreviewFile, type 2 selects GetPreviewFileTemplate, and any other
        // value, including null, leaves the path empty. For example, type 2 with task T and
        // template P gives "printTemplate/GetPreviewFileTemplate/T/P/<fileName>".
        val path = if (templateProjectEntity?.type == 1) {
            "printTemplate/GetPreviewFile/${taskDetail?.taskID}/${templateProjectEntity?.printTemplateID}/${fileName}"
        } else if (templateProjectEntity?.type == 2) {
            "printTemplate/GetPreviewFileTemplate/${taskDetail?.taskID}/${templateProjectEntity?.printTemplateID}/${fileName}"
        } else {
            ""
        }
        urlDownLoad = ServiceRetrofit.baseUrl + "/task/APIS/TaskMobileAPI/API/" + path


        // The permission check and the download start run on a plain thread instead of the UI
        // thread.
        val thread = Thread {
            try {

                // Check if write permission is granted
                if (ContextCompat.checkSelfPermission(
                        requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    // Permission already granted, perform the task
                    startDownload()
                } else {
                    // The request reuses ViewImageFullActivity.REQUEST_DOWNLOAD as its request
                    // code, and both branches end in startDownload.
                    activity?.let {
                        ActivityCompat.requestPermissions(
                            it,
                            arrayOf(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ),
                            ViewImageFullActivity.REQUEST_DOWNLOAD
                        )
                    }

                    startDownload()
                }
            } catch (e: Exception) {
                // Failures here are only printed to the stack trace, and no message reaches the
                // user.
                e.printStackTrace()
            }
        }
        thread.start()


        initListener()
    }

    /**
     * Copies the downloaded body into fileSave and then opens it with the viewer intent; a null
     * body returns before anything is opened.
     */
    fun saveFile(body: ResponseBody?, fileSave: File) {
        if (body == null) return
        var input: InputStream? = null
        try {
            input = body.byteStream()
            val fos = FileOutputStream(fileSave)
            fos.use { output ->
                val buffer = ByteArray(4 * 1024) // or other buffer size
                var read: Int
                // read returns -1 at end of stream, and only the bytes actually read are written.
                // For example, a 10,000-byte body is written as chunks of 4096, 4096 and 1808
                // bytes.
                while (input!!.read(buffer).also { read = it } != -1) {
                    output.write(buffer, 0, read)
                }
                output.flush()
            }
        } catch (e: Exception) {
            Log.e(
                "saveFile", e.toString()
            )
            // Deleting the partial file makes the exists check in finally fail, so a broken copy
            // is never opened.
            fileSave.delete()
        } finally {
            input?.close()
            // This is in finally; the viewer intent is started only when the copied file remains.
            val intentViewFile = MISACommon.getIntentViewFile(
                mActivity, fileSave
            )
            if (fileSave.exists()) activity?.startActivity(intentViewFile)
        }
    }

    override fun getPresenter(): TemplatePresenter {
        // Passes the base fragment's compositeDisposable so the presenter shares it.
        return TemplatePresenter(this, compositeDisposable)
    }

    private fun initListener() {
        // Each click builds a new action sheet from the current taskDetail, and the chosen value
        // is routed to handleAction.
        fun showBottomSheetTemplateOption() {
            activity?.supportFragmentManager?.let {
                TemplateActionBottomSheet.newInstance(taskDetail)
                    .setConsumer {
                        // The option chosen in the action sheet is passed to handleAction.
                        // Values without a branch below are ignored.
                        handleAction(it)
                    }
                    .show(it)
            }
        }
        requireView().findViewById<AppCompatImageView>(R.id.ivMore).setOnClickListener {
            MISACommon.disableView(it)
            showBottomSheetTemplateOption()
        }
    }

    private fun handleAction(templateAction: TemplateActionEnum) {

        // Path of the PDF that startDownload writes. Only SHARE uses it, and it expects the
        // preview download to have finished.
        val dir = "$dirPath/${templateProjectEntity?.printTemplateID}.pdf"
        val file = File(dir)

        when (templateAction) {
            TemplateActionEnum.ELECTRONIC_SIGNATURE -> signElectric()
            TemplateActionEnum.DOWNLOAD -> downloadFileTypeDoc()
            TemplateActionEnum.SHARE -> {

                val sendIntent: Intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(
                        Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(requireContext(), "vn.com.cyretro.tms.provider", file)
                    )
                    type = "application/pdf"
                }

                val shareIntent = Intent.createChooser(sendIntent, getString(R.string.share))
                // The chooser lets the user pick the target app; the send intent alone would go
                // straight to a default handler.
                startActivity(shareIntent)
            }

            else -> {}
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.bottom_sheet_preview_template
    }

    /**
     * Returns this so the call can be chained right after creating the fragment.
     */
    fun setConsumer(consumer: ((ApprovalMoreOptionEnum) -> Unit)?): PreviewTemplateBottomSheet {
        this.consumer = consumer
        return this
    }
}
