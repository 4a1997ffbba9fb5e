/*
 * Shows one attachment full screen and chooses the widget by its fileMimeType: images load through
 * Glide into a zoomable ImageViewTouch, videos go to a VideoViewer, and other types show an icon
 * and are downloaded, then opened through a view-file intent. The caller supplies the FileModel
 * through setImage, and initView then lays out the views and loads the file. openFile and
 * startDownload share the image field and dirPath, which initView sets, so initView must run
 * first. startDownload gets a public token from the presenter, then either streams the resulting
 * URL or saves the file with PRDownloader. Failures go to MISACommon.handleException, often
 * followed by the default file viewer intent.
 */
package vn.com.cyretro.tms.viewcontroller.viewimagefulls.details

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.DisplayMetrics
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import it.sephiroth.android.library.imagezoom.ImageViewTouch
import java.io.File
import java.util.Date
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.FileMimeTypeEnum
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.tasks.TokenDownloadPublicMultipleParam
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.service.ServiceRetrofit
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.DateTimeUtils
import vn.com.cyretro.tms.viewcontroller.viewimagefulls.ViewImageFullActivity
import vn.com.cyretro.tms.viewcontroller.viewimagefulls.mediaviewer.VideoViewer

class ImageFullFragment : BaseFragment<ImageFullPresenter>(), IImageFullView {
    /**
     * The attachment to show. It is set through setImage before the view is built and is read by
     * initView, openFile and startDownload. Its fileMimeType decides both the layout branch and
     * whether a download is streamed or saved.
     */
    private var image: FileModel? = null

    /**
     * The local folder for downloaded files, filled in initView from MISACommon.getExternalPath.
     * It stays null when the fragment has no activity, and openFile and startDownload build their
     * paths from it.
     */
    private var dirPath: String? = null

    @SuppressLint("SetTextI18n")
    override fun initView(view: View) {
        // Any exception while setting up the views goes to MISACommon.handleException, and the
        // layout stays as far as it got.
        try {
            val fileType = image?.fileMimeType
            dirPath = activity?.let { MISACommon.getExternalPath(it) }
            requireView().findViewById<WebView>(R.id.webView).visibility =
                if (arrayListOf(FileMimeTypeEnum.EXCEL, FileMimeTypeEnum.DOC,
                        FileMimeTypeEnum.PDF, FileMimeTypeEnum.POWERPOINT).contains(fileType)
                ) View.VISIBLE else View.GONE
            requireView().findViewById<WebView>(R.id.webView).gone()
            requireView().findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
            when (fileType) {
                FileMimeTypeEnum.IMAGE -> {
                    requireView().findViewById<ImageViewTouch>(R.id.ivImage).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatImageView>(R.id.ivFile).visibility = View.INVISIBLE
                    requireView().findViewById<TextView>(R.id.tvSize).visibility = View.INVISIBLE
                    // A fileId means the image is fetched from the server by link; otherwise a
                    // local or in-memory source is used.
                    if (image?.fileId != null) {
                        // The screen width is read here so that the target below can scale each
                        // loaded bitmap to fill it.
                        val displayMetrics: DisplayMetrics = resources.displayMetrics
                        val width = displayMetrics.widthPixels
                        Glide
                            .with(this)
                            .asBitmap()
                            .load(MISACommon.getLinkImageFull(image?.fileId))
                            .placeholder(R.drawable.animation_loading)
                            .error(R.drawable.ic_error_outline)
                            .into(object : CustomTarget<Bitmap>() {
                                override fun onResourceReady(
                                    resource: Bitmap,
                                    transition: Transition<in Bitmap>?
                                ) {
                                    // The height keeps the aspect ratio using integer division. On
                                    // a 1080 px wide screen, a 2000×1500 bitmap becomes
                                    // 1080×(1080*1500/2000) = 1080×810.
                                    val scaledBitmap = Bitmap.createScaledBitmap(
                                        resource,
                                        width,
                                        width * resource.height / resource.width,
                                        true
                                    )
                                    requireView().findViewById<ImageViewTouch>(R.id.ivImage)
                                        .setImageBitmap(scaledBitmap)
                                }

                                override fun onLoadCleared(placeholder: Drawable?) {

                                }
                            })
                    } else {
                        // Glide takes the first non-null source in this order: file, then
                        // bitmapImage, then linkImageComment.
                        Glide.with(mActivity).load(image?.file ?: image?.bitmapImage ?: image?.linkImageComment)
                            .placeholder(R.drawable.animation_loading)
                            .error(R.drawable.ic_error_outline)
                            .into(requireView().findViewById<ImageViewTouch>(R.id.ivImage))
                    }
                }
                // A video hides every other view and passes the file to openFile, which plays a
                // stored copy or streams it from the server.
                FileMimeTypeEnum.VIDEO -> {
                    requireView().findViewById<ImageViewTouch>(R.id.ivImage).visibility = View.GONE
                    requireView().findViewById<WebView>(R.id.webView).visibility = View.GONE
                    requireView().findViewById<AppCompatImageView>(R.id.ivFile).visibility = View.GONE
                    requireView().findViewById<VideoViewer>(R.id.videoView).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvSize).visibility = View.GONE
                    openFile(image)
                }

                else -> {
                    // Types other than image and video get a static icon. AUDIO gets a sound icon,
                    // and any unmatched type falls back to the unknown icon.
                    val fileIcon = when (fileType) {
                        FileMimeTypeEnum.DOC -> {
                            R.drawable.ic_attachment_doc
                        }
                        FileMimeTypeEnum.EXCEL -> {
                            R.drawable.ic_attachment_exel
                        }
                        FileMimeTypeEnum.PDF -> {
                            R.drawable.ic_attachment_pdf
                        }
                        FileMimeTypeEnum.POWERPOINT -> {
                            R.drawable.ic_attachment_powerpoint
                        }
                        FileMimeTypeEnum.AUDIO -> {
                            R.drawable.ic_file_sound
                        }
                        else -> {
                            R.drawable.ic_attachment_unknow
                        }
                    }
                    requireView().findViewById<ImageViewTouch>(R.id.ivImage).visibility = View.GONE
                    requireView().findViewById<AppCompatImageView>(R.id.ivFile).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatImageView>(R.id.ivFile)
                        .setImageResource(fileIcon)
                    requireView().findViewById<TextView>(R.id.tvSize).visibility = View.GONE
                    // When write permission is already granted, the download starts at once;
                    // otherwise a permission request is raised under
                    // ViewImageFullActivity.REQUEST_DOWNLOAD.
                    try {
                        if (mActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                            PackageManager.PERMISSION_GRANTED) {
                            image?.let { downloadFile -> startDownload(downloadFile) }
                        } else {
                            ActivityCompat.requestPermissions(
                                mActivity,
                                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                ViewImageFullActivity.REQUEST_DOWNLOAD
                            )
                            image?.let { downloadFile -> startDownload(downloadFile) }

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // Tapping the icon reopens the file only for audio; for other types the tap does
            // nothing.
            requireView().findViewById<AppCompatImageView>(R.id.ivFile).onClick {
                if (image?.fileMimeType == FileMimeTypeEnum.AUDIO) {
                    openFile(image)
                }
            }
        } catch (e: java.lang.Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Opens the file stored as dirPath/fileId if it exists. A video plays from its file URI in the
     * VideoViewer, and other types go to the intent from MISACommon.getIntentViewFile. When no
     * such file exists, it calls startDownload with the same permission handling as initView.
     */
    private fun openFile(fileModel: FileModel?) {
        try {
            val file = File("$dirPath/${fileModel?.fileId}")
            if (MISACommon.isFileExist(file)) {
                // The type check reads the fragment's image field, not the fileModel argument.
                if (image?.fileMimeType == FileMimeTypeEnum.VIDEO) {
                    val uri = Uri.fromFile(file)
                    requireView().findViewById<VideoViewer>(R.id.videoView).setVideoUrl(uri.toString())
                } else {
                    startActivity(MISACommon.getIntentViewFile(mActivity, file))
                }
            } else {
                try {
                    if (mActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED) {
                        fileModel?.let { downloadFile -> startDownload(downloadFile) }
                    } else {
                        ActivityCompat.requestPermissions(
                            mActivity,
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            ViewImageFullActivity.REQUEST_DOWNLOAD
                        )
                        fileModel?.let { downloadFile -> startDownload(downloadFile) }

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: java.lang.Exception) {
            // If opening fails, the same dirPath/fileId path is passed to the default viewer
            // intent as a last resort.
            MISACommon.handleException(e)
            val file = File("$dirPath/${fileModel?.fileId}")
            startActivity(MISACommon.getIntentViewFileDefault(mActivity, file))
        }
    }

    /**
     * Asks the presenter for a public download token for b.fileId, using the cached tenant code,
     * and then acts inside the consumer. A video streams straight from the tokened URL. Other
     * types are saved by PRDownloader under a new name and opened once the download completes.
     */
    private fun startDownload(b: FileModel) {
        try {
            mPresenter.getToken(
                TokenDownloadPublicMultipleParam(0, b.fileId,
                    AppPreferences.cacheUser.tenantCode),
                consumer = { response ->
                    val linkUrl =
                        "${ServiceRetrofit.baseUrl}/APIS/TaskAPI/api/download/filepublic/50/${response?.fileName}?token=${response?.token}"
                    if (image?.fileMimeType == FileMimeTypeEnum.VIDEO) {
                        // Streaming needs no local file, so the loading dialog closes before the
                        // URL goes to the VideoViewer.
                        hideDialogLoading()
                        requireView().findViewById<VideoViewer>(R.id.videoView).setVideoUrl(linkUrl)
                    } else {
                        // timeStamp (epoch milliseconds) and the yyyy-MM-dd text in fileExtension
                        // are added to the saved name, so repeated downloads of one attachment get
                        // distinct names.
                        val timeStamp = Date().time
                        val fileExtension = DateTimeUtils.convertServerTime(Date(), "yyyy-MM-dd")

                        // Local name: original name + date + timestamp, keeping the extension
                        val splitFileName = b.fileName?.split(".") ?: arrayListOf()
                        var tail = ""
                        // For report.v2.pdf, the split gives three parts, tail is pdf, and the
                        // name becomes report.v2_<date><timestamp>.pdf. replace removes every
                        // ".pdf", so a.pdf.pdf keeps only a. A name with no dot, such as readme,
                        // becomes <timestamp>readme. A null name gives just the timestamp, because
                        // split falls back to an empty list.
                        val fileName = if (splitFileName.size > 1) {
                            tail = splitFileName.lastOrNull() ?: ""

                            "${b.fileName?.replace(".$tail", "")}_$fileExtension$timeStamp.$tail"
                        } else {
                            "$timeStamp${b.fileName ?: tail}"
                        }
                        // Saves linkUrl into dirPath under fileName. Only start, completion and
                        // error change the screen; pause, cancel and progress are ignored.
                        PRDownloader.download(linkUrl, dirPath, fileName).build()
                            .setOnStartOrResumeListener {
                                showDialogLoading()
                            }
                            .setOnPauseListener {
                            }
                            .setOnCancelListener {
                            }
                            .setOnProgressListener { _ ->
                            }
                            .start(object : OnDownloadListener {
                                override fun onDownloadComplete() {
                                    // This is the same dirPath and generated fileName that the
                                    // download was written to.
                                    val file = File("$dirPath/$fileName")
                                    try {
                                        hideDialogLoading()
                                        if (image?.fileMimeType == FileMimeTypeEnum.VIDEO) {
                                            val uri = Uri.fromFile(file)
                                            requireView().findViewById<VideoViewer>(R.id.videoView)
                                                .setVideoUrl(uri.toString())
                                        } else {
                                            val intent =
                                                MISACommon.getIntentViewFile(mActivity, file)
                                            startActivity(intent)
                                        }
                                    } catch (e: java.lang.Exception) {
                                        // If the viewer intent fails, the default viewer intent is
                                        // tried, but only while the fragment is still attached,
                                        // since startActivity needs a host.
                                        MISACommon.handleException(e)
                                        hideDialogLoading()
                                        if (isAdded) startActivity(
                                            MISACommon.getIntentViewFileDefault(
                                                mActivity,
                                                file
                                            )
                                        )
                                    }
                                }

                                // A failed download only closes the dialog and shows the generic
                                // application error; nothing is retried.
                                override fun onError(error: com.downloader.Error) {
                                    hideDialogLoading()
                                    showToastError(getString(R.string.ApplicationError))
                                }
                            })
                    }
                }
            )
        } catch (e: java.lang.Exception) {
            // An exception raised while requesting the token falls back to the default viewer on
            // dirPath/fileId.
            MISACommon.handleException(e)
            val file = File("$dirPath/${b.fileId}")
            startActivity(MISACommon.getIntentViewFileDefault(mActivity, file))
        }
    }

    override fun getPresenter(): ImageFullPresenter {
        // The presenter receives this fragment as its view, along with the base class's
        // compositeDisposable.
        return ImageFullPresenter(this, compositeDisposable)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_view_image_full
    }

    /**
     * Must be called before the view is built, since initView reads image once. It returns this so
     * that creation can be chained.
     */
    fun setImage(image: FileModel?): ImageFullFragment {
        this.image = image
        return this
    }

    /**
     * requireView throws IllegalStateException when no view exists, so pauseVideo and playVideo
     * may only be called between view creation and destruction.
     */
    fun pauseVideo() {
        requireView().findViewById<VideoViewer>(R.id.videoView).pause()
    }

    fun playVideo() {
        requireView().findViewById<VideoViewer>(R.id.videoView).play()
    }
}
