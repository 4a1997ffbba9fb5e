/*
 * Collects the documents for one signing task, uploads the local ones and hands the result on to
 * the template step. On start, initView reads the arguments, wires the listeners, fills
 * dataListUploadDisplay according to fileType and only then builds the adapter over that list.
 * Camera shots, picked images and picked files become FileModel batches that the presenter
 * uploads. Upload results, copied documents and reused signed documents are all appended to that
 * same list. After each change updateView recounts the list and rebuilds the suggested document
 * name until the user types a name of their own.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.uploaddocument

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.clans.fab.FloatingActionButton
import com.google.gson.reflect.TypeToken
import com.tbruyelle.rxpermissions2.RxPermissions
import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import java.util.UUID
import kotlinx.android.synthetic.main.fragment_upload_sign_document.*
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.CommonEnums
import vn.com.cyretro.tms.common.FileUtility
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.ToolbarCustom
import vn.com.cyretro.tms.customview.bottomsheet.BottomSheetUpload
import vn.com.cyretro.tms.customview.bottomsheet.BottomsheetItem
import vn.com.cyretro.tms.customview.dialog.chooseimages.ChooseImageDialogFragment
import vn.com.cyretro.tms.entity.documentsign.EventBack
import vn.com.cyretro.tms.entity.documentsign.EventSelectUpload
import vn.com.cyretro.tms.entity.enums.EnumImageCropScreen
import vn.com.cyretro.tms.entity.files.EFileType
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.uploadfile.DataUploadFileEntity
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.toJson
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.applytemplatedocument.ApplyTemplateDocumentFragment
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.dialog.DialogRenameDocument
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.selectdocument.SelectSignDocumentFragment

/**
 * fragment màn tải lên tài liệu
 */
class UploadSignDocumentFragment : BaseFragment<IUploadSignDocumentPresenter>(), IUploadSignDocumentView, FileUploadAdapter.IClickItem {
    /**
     * Holds the picker dialog opened by showChooseImageUploadSign so it stays reachable after it
     * is shown.
     */
    var mChooseImageDialogFragment: ChooseImageDialogFragment? = null

    /**
     * Created in initRcv, so it is still null while initData runs; every use goes through a safe
     * call.
     */
    var adapter: FileUploadAdapter? = null
    /**
     * The one list shown on screen, counted by updateView and sent as JSON on continue. The
     * FILE_CLONE start replaces it with the parsed argument list, which is null when that argument
     * is missing.
     */
    var dataListUploadDisplay: ArrayList<DataUploadFileEntity>? = arrayListOf()
    /**
     * Parsed from KEY_FILE_CLONE_SELECTED_LIST; null when that argument is absent.
     */
    var fileCloneSelectedList: ArrayList<DataUploadFileEntity>? = arrayListOf()
    /**
     * Raw JSON forwarded to SelectSignDocumentFragment; when it is null or empty, the bottom sheet
     * hides its add button.
     */
    var fileCloneJsonList: String? = null
    var fileSignElectricJsonList: String? = null // danh sách tài liệu điện tử ký
    /**
     * Set from KEY_SEND_URI and read by the CAMERA_IMAGE and FILE branches of initData.
     */
    var uriFile: Uri? = null
    /**
     * Assigned right before the camera is launched and read again when its result arrives, so the
     * result handler uses the same file the camera was told to write to.
     */
    var captureImageFile: File? = null
    /**
     * Read with getInt, so a missing or null key gives 0 rather than null; it stays null only when
     * the fragment has no arguments at all.
     */
    var taskID: Int? = null
    /**
     * Chooses which start path initData takes.
     */
    var fileType: Int? = null
    /**
     * Source for the IMAGE upload branch; onChooseImageUploadDoneSign sets it just before
     * uploading.
     */
    var imageList: ArrayList<FileModel>? = null
    var isRenameSigning = true // trạng thái sửa tên tài liệu
    var signingName = StringBuffer() // tên tài liệu sửa cũ
    /**
     * lấy layout
     * */
    override fun getLayoutId(): Int {
        return R.layout.fragment_upload_sign_document
    }

    /**
     * tạo presenter
     * */
    override fun getPresenter(): UploadSignDocumentPresenter {
        return UploadSignDocumentPresenter(this, compositeDisposable)
    }

    /**
     * khởi tạo giao diện
     * */
    override fun initView(view: View) {
        // EventBus rejects a second registration of the same subscriber, and initView can run
        // again for a new view, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        mActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        mActivity.window.statusBarColor = Color.parseColor("#ffffff")
        // Order matters here: the arguments must be read before initData picks a branch, and
        // initData must settle dataListUploadDisplay before initRcv hands that list to the
        // adapter.
        getDataBundle()
        initListener()
        initData()
        initRcv()
    }

    /**
     * lấy dữ liệu màn trước
     * */
    private fun getDataBundle() {
        try {
            // Parsing only happens when the key holds a string, since Uri.parse needs a non-null
            // input.
            if (arguments?.getString("KEY_SEND_URI") != null) {
                val uriString = arguments?.getString("KEY_SEND_URI")
                uriFile = Uri.parse(uriString)
            }
            fileType = arguments?.getInt("KEY_FILE_TYPE")
            taskID = arguments?.getInt("KEY_TASK_ID")
            val imageData = arguments?.getString("KEY_IMAGE_DATA")
            val fileCloneSelected = arguments?.getString("KEY_FILE_CLONE_SELECTED_LIST")
            fileCloneJsonList = arguments?.getString("KEY_FILE_CLONE_LIST")
            fileSignElectricJsonList = arguments?.getString("KEY_FILE_SIGN_ELECTRIC")
            // JSON lists are decoded with a TypeToken so the element type survives erasure; a
            // missing key leaves the list null.
            imageList = if (imageData != null) {
                val myType = object : TypeToken<ArrayList<FileModel>>() {}.type
                MISACommon.convertJsonToList(imageData, myType)
            } else null
            fileCloneSelectedList = if (fileCloneSelected != null) {
                val myType = object : TypeToken<ArrayList<DataUploadFileEntity>>() {}.type
                MISACommon.convertJsonToList(fileCloneSelected, myType)
            } else null
        } catch (ex: Exception) {
            // A failure here stops the remaining reads, so every field after the failing one keeps
            // its default.
            MISACommon.handleException(ex, "getDataBundle")
        }
    }

    /**
     * khởi tạo listener
     * */
    private fun initListener() {
        val lnRoot = requireView().findViewById<LinearLayout>(R.id.lnRoot)
        lnRoot.onClick { }
        val toolbarCustom = requireView().findViewById<ToolbarCustom>(R.id.toolbarCustom)
        toolbarCustom.setOnClickLeftImage { mActivity.onBackPressed() }
        // Continue: the next step opens only when checkValidate passes. It receives the trimmed
        // name, the task id and the list as JSON, or an empty string when the list is null.
        toolbarCustom.setOnClickRightTextView {
            if (checkValidate()) {
                AloneFragmentActivity.with(mActivity)
                    .parameters(
                        ApplyTemplateDocumentFragment.newBundle(
                            ceiDocName.text.toString().trim(),
                            taskID,
                            dataListUploadDisplay?.toJson() ?: ""
                        )
                    )
                    .start(ApplyTemplateDocumentFragment::class.java)
            }
        }

        requireView().findViewById<FloatingActionButton>(R.id.fabAddDoc).onClick {
            showBottomSheetAddFile()
        }
        // Attached once here; updateView detaches it around its own setText.
        ceiDocName.addTextChangedListener(textWatcher)
    }

    /**
     * Any change the user makes copies the new text into signingName and clears isRenameSigning,
     * which stops updateView from overwriting the field.
     */
    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }
        override fun afterTextChanged(s: Editable) {
            if(!signingName.equals(s.toString())) {
                signingName.delete(0, signingName.length)
                signingName.append(s.toString())
                isRenameSigning = false
            }
        }
    }

    /**
     * kiểm tra dữ liệu bắt buộc nhập khi ấn nút tiếp tục
     * */
    private fun checkValidate(): Boolean {
        // Checks the name first, then a null or empty list, and shows a toast only for the first
        // check that fails.
        if (ceiDocName.text.isNullOrEmpty()) {
            showToastError(getString(R.string.document_name_is_empty))
            return false
        }

        if (dataListUploadDisplay.isNullOrEmpty()) {
            showToastError(getString(R.string.validate_select_document))
            return false
        }
        return true
    }

    /**
     * khởi tạo dữ liệu màn
     * */
    private fun initData() {
        try {
            // Three start paths: reused signed documents are appended from JSON, copied documents
            // replace the list, and every other type builds FileModels and uploads them.
            if (fileType != null && fileType == EFileType.SIGN_ELECTRIC.code) {
                // sử dụng lại tài liệu ký trước
                var data: ArrayList<DataUploadFileEntity>? = null
                // A null JSON argument leaves data null and the list as it was.
                fileSignElectricJsonList?.let {
                    val myType = object : TypeToken<ArrayList<DataUploadFileEntity?>?>() {}.type
                    data = MISACommon.convertJsonToList(it, myType)
                }
                data?.let {
                    dataListUploadDisplay?.addAll(it)
                }
                // The adapter is still null on first start, so this refresh only matters on a
                // later call; updateView still sets the count and the name.
                adapter?.notifyDataSetChanged()
                updateView()
            } else if (fileType != null && fileType == EFileType.FILE_CLONE.code) {
                // danh sách tài liệu sao chép đã chọn
                dataListUploadDisplay = fileCloneSelectedList
                // The list reference was just replaced by the parsed argument, so the adapter is
                // given the new reference too.
                adapter?.setItems(dataListUploadDisplay)
                adapter?.notifyDataSetChanged()
                updateView()
            } else {
                // các nguồn khác
                val fileList = arrayListOf<FileModel>()
                val fileModel = FileModel()
                // For local sources, the file models are built here from the arguments, in the
                // same way as uploadFile; an unmatched type leaves the list empty and nothing is
                // uploaded.
                when (fileType) {
                    EFileType.CAMERA_IMAGE.code -> {
                        if (uriFile != null) {
                            // Camera images get a fresh random name with a .jpg suffix each time.
                            fileModel.fileName = (UUID.randomUUID().toString() + ".jpg")
                            fileModel.path = uriFile?.path
                            fileModel.fileType = EFileType.CAMERA_IMAGE.code
                            fileModel.file = captureImageFile
                            fileList.add(fileModel)
                        }
                    }
                    EFileType.IMAGE.code -> {
                        imageList?.let { fileList.addAll(it) }
                    }
                    EFileType.FILE.code -> {
                        uriFile?.let { uri ->
                            var file: File? = null
                            // A failed resolve is reported, but the model is still added with no
                            // file attached.
                            try {
                                file = FileUtility.getFile(mActivity, uriFile!!)
                            } catch (ex:Exception){
                                MISACommon.handleException(ex)
                            }

                            file?.let { fileModel.file = it }
                            // The display name is used when it has a dot; otherwise the resolved
                            // file's name is used, which is null if resolving failed.
                            if (!FileUtility.getFileName(uri, mActivity).contains(".")) {
                                fileModel.fileName = file?.name
                            } else {
                                fileModel.fileName = FileUtility.getFileName(uri, mActivity)
                            }
                            fileModel.fileType = EFileType.FILE.code
                            fileList.add(fileModel)
                        }
                    }
                }
                // The upload runs through the presenter, and its results return in
                // uploadFileSuccess.
                if (fileList.isNotEmpty()) {
                    mPresenter.uploadFile(fileList)
                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * xử lý sự kiện sau khi chọn ảnh tải lên chữ ký điện tử thành công
     * */
    fun onChooseImageUploadDoneSign(listImages: java.util.ArrayList<FileModel>?) {
        try {
            // imageList must be set first because the IMAGE branch of uploadFile reads it; a null
            // list uploads nothing.
            imageList = listImages
            uploadFile(fileType = EFileType.IMAGE.code)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * khởi tạo recyclerview
     * */
    private fun initRcv() {
        // The adapter is built over the current list, so initData must already have run; with no
        // context it stays null.
        adapter = context?.let { FileUploadAdapter(it, dataListUploadDisplay, this) }
        rcvData.setAdapter(adapter)
        rcvData.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL,false)
    }

    /**
     * hiện bottomsheet chọn thêm file
     * */
    private fun showBottomSheetAddFile() {
        try {
            val bottomSheetDialog = BottomSheetUpload.newInstance()
            bottomSheetDialog.setViewDetailListener(ViewDetailListener(bottomSheetDialog ,this))
            // The add button leads to choosing copied documents and is shown only when
            // fileCloneJsonList has content; the sheet is dismissed before the new screen starts.
            bottomSheetDialog.setOnAddClick {
                bottomSheetDialog.dismiss()
                AloneFragmentActivity.with(mActivity)
                    .parameters(SelectSignDocumentFragment.newBundle(taskID, fileCloneJsonList ?: "", true))
                    .start(SelectSignDocumentFragment::class.java)
            }
            val listItem: ArrayList<BottomsheetItem> = ArrayList()
            // Three source tiles, laid out in three columns by setSpanColum below;
            // ViewDetailListener handles taps on them.
            listItem.add(BottomsheetItem(CommonEnums.BottomSheetAddDocument.CAMERA, context))
            listItem.add(BottomsheetItem(CommonEnums.BottomSheetAddDocument.PICTURE, context))
            listItem.add(BottomsheetItem(CommonEnums.BottomSheetAddDocument.DOCUMENT, context))
            bottomSheetDialog.setListData(listItem)
            bottomSheetDialog.setTitle(getString(R.string.add_document))
            bottomSheetDialog.setShowbuttonAdd(!fileCloneJsonList.isNullOrEmpty())
            bottomSheetDialog.setShowbuttonClose(false)
            bottomSheetDialog.setSpanColum(3)
            bottomSheetDialog.show(childFragmentManager, "BaseBottomSheet")
        } catch (e: Exception) {
            MISACommon.handleException(e, " showBottomSheetAddFile")
        }
    }

    /**
     * mở camera
     * */
    fun showCameraUploadSign() {
        try {
            // The capture file and its provider URI are made only after permission is granted. The
            // camera writes into that URI, and the result handler reads captureImageFile.
            mActivity.requestPermissionCamerasOrFile {
                captureImageFile = MISACommon.getImageUrlPng()
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                val uriFormFile = context?.let { MISACommon.getUriFromFileProvider(it, captureImageFile!!) }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uriFormFile)

                startForResultCameraUploadSign.launch(intent)
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }

    }

    @SuppressLint("CheckResult")
    fun showChooseAttachFileSign() {
        try {
            // Permission is requested twice: first through the activity helper, then inside its
            // callback through RxPermissions. Its combined result opens the file chooser only when
            // both permissions are granted; a denial does nothing.
            mActivity.requestPermissions({
                val rxPermissions = RxPermissions(this)
                rxPermissions.requestEachCombined(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe { permission -> // will emit 1 Permission object
                        if (permission.granted) {
                            // All permissions are granted !
                            val fileTypeImage = MISACommon.createIntentChooseFile()
                            try {
                                startForResultFileSign.launch(fileTypeImage)
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
            }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * nhận kết quả trả về sau khi sau khi chụp ảnh
     * */
    val startForResultCameraUploadSign = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Handle camera upload
            val uri = captureImageFile?.let { Uri.fromFile(it) }
            // Both launchers are property initializers because registration must happen before the
            // fragment moves past its created state. Only RESULT_OK reaches here, and a null
            // capture file means nothing is uploaded.
            uploadFile(uri, EFileType.CAMERA_IMAGE.code)
        }
    }

    /**
     * nhận kết quả trả về sau khi sau khi chọn file
     * */
    val startForResultFileSign = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Handle file upload
            val data = result.data
            // The picked content URI is the result intent's data; a missing intent or URI uploads
            // nothing.
            uploadFile(data?.data, EFileType.FILE.code)
        }
    }

    /**
     * upload file
     * */
    private fun uploadFile(uriFile: Uri? = null, fileType: Int) {
        // Builds one batch from the given source; FILE_CLONE and unknown types give an empty list,
        // and the presenter is skipped.
        try {
            val fileList = arrayListOf<FileModel>()
            when (fileType) {
                EFileType.CAMERA_IMAGE.code -> {
                    uriFile?.let {
                        val fileModel = FileModel()
                        // Same naming and fields as the camera branch of initData: path comes from
                        // the file URI, while file is the captured file itself.
                        fileModel.fileName = (UUID.randomUUID().toString() + ".jpg")
                        fileModel.path = it.path
                        fileModel.fileType = EFileType.CAMERA_IMAGE.code
                        fileModel.file = captureImageFile
                        fileList.add(fileModel)
                    }
                }
                EFileType.IMAGE.code -> {
                    imageList?.let { fileList.addAll(it) }
                }
                EFileType.FILE.code -> {
                    uriFile?.let {
                        val fileModel = FileModel()
                        var file: File? = null
                        try {
                            file = FileUtility.getFile(mActivity, it)
                        } catch (ex:Exception){
                            MISACommon.handleException(ex)
                        }
                        file?.let { fileModel.file = it }
                        // Same name rule as in initData: the display name when it holds a dot,
                        // otherwise the resolved file's name.
                        if (!FileUtility.getFileName(uriFile, mActivity).contains(".")) {
                            fileModel.fileName = file?.name
                        } else {
                            fileModel.fileName = FileUtility.getFileName(uriFile, mActivity)
                        }
                        fileModel.fileType = EFileType.FILE.code
                        fileList.add(fileModel)
                    }

                }
                EFileType.FILE_CLONE.code -> { }
            }
            if (fileList.isNotEmpty()) {
                mPresenter.uploadFile(fileList)
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Sự kiện quay về
     * */
    @Subscribe
    fun eventBack(event: EventBack) {
        // Any EventBack posted on the default bus closes this screen through the activity's back
        // handling; nothing happens once the fragment is detached.
        activity?.onBackPressed()
    }

    /**
     * Sự kiện cập nhật dữ liệu file được sao
     * */
    @Subscribe
    fun eventSelectUpload(event: EventSelectUpload) {
        try {
            val myType = object : TypeToken<ArrayList<DataUploadFileEntity>>() {}.type
            // A null field is decoded as an empty string, and a null result appends nothing.
            // Entries are appended, not merged, so duplicates are not filtered.
            val data: ArrayList<DataUploadFileEntity>? = MISACommon.convertJsonToList(event.fileCloneSelectedList.orEmpty(), myType)
            dataListUploadDisplay?.addAll(data ?: arrayListOf())
            adapter?.notifyDataSetChanged()
            updateView()
        } catch (ex: java.lang.Exception) {
            MISACommon.handleException(ex, "eventSelectUpload")
        }
    }

    fun showChooseImageUploadSign(){
        mActivity.requestPermissionCamerasOrFile {
            // The picker starts with no preselected images; the chosen ones return through the
            // consumer built with this fragment.
            mChooseImageDialogFragment = ChooseImageDialogFragment.newInstance(arrayListOf<FileModel>(), navigateScreen = EnumImageCropScreen.SCREEN_TASK_DETAIL.navigateScreen)
            mChooseImageDialogFragment?.setDoneConsumer(ChooseImageDoneConsumer(this))
            mChooseImageDialogFragment?.show(parentFragmentManager, null)
        }
    }

    /**
     * upload file thành công
     * */
    override fun uploadFileSuccess(listResponse: ArrayList<DataUploadFileEntity>) {
        try {
            // Server results are appended after whatever is already listed, so earlier uploads are
            // kept.
            dataListUploadDisplay?.addAll(listResponse)
            adapter?.notifyDataSetChanged()
            updateView()
        } catch (ex: Exception) {
            MISACommon.handleException(ex, "uploadFileSuccess")
        }
    }

    /**
     * update view hiển thị số tài liệu và tên tài liệu ký
     * */
    private fun updateView() {
        try {
            // The count comes from the current size, or 0 when the list is null.
            ctvDocumentCount.text = String.format(getString(R.string.document_count), (dataListUploadDisplay?.size ?: 0))
            // The name is rebuilt from scratch on every call. The first file always gives the
            // name. Later files are joined with ", " only while isRenameSigning is still true. For
            // example, files A and B give "A, B" before any user edit. After an edit, the field
            // keeps the name the user typed.
            signingName = StringBuffer()
            dataListUploadDisplay?.forEach {
                val fullName = it?.fileName.toString()
                val extension = MISACommon.getFileExtension(it?.fileName ?: "") ?: ""
                // Whatever getFileExtension returns is first replaced by .pdf, then every .pdf is
                // cut out, so the shown name loses its extension and any .pdf text inside it.
                val displayName = fullName.replace(extension.orEmpty(), ".pdf").replace(".pdf", "")
                if (MISACommon.isNullOrEmpty(signingName.toString())) {
                    signingName.append(displayName)
                } else if (isRenameSigning) { // chỉ nối thêm tên khi người dùng chưa tự sửa tên tài liệu
                    signingName.append(", ")
                    signingName.append(displayName)
                }
            }
            // The field is written only while the name is still automatic. The watcher is detached
            // so this setText is not taken as a user edit, which would clear isRenameSigning.
            if (isRenameSigning && !MISACommon.isNullOrEmpty(signingName.toString())) {
                ceiDocName.removeTextChangedListener(textWatcher)
                ceiDocName.setText(signingName.toString())
                ceiDocName.addTextChangedListener(textWatcher)
                ceiDocName.clearFocus()
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex, "updateView")
        }

    }

    /**
     * sự kiện click item rcv
     * */
    override fun changeName(documentFile: DataUploadFileEntity?, index: Int) {
        try {
            // The dialog edits the entity in place; on confirm, the list is redrawn and the
            // suggested name is rebuilt.
            val dialogRename = DialogRenameDocument(documentFile?.fileName)
            dialogRename.setIOnClickConfirm {
                documentFile?.fileName = (it)
                adapter?.notifyDataSetChanged()
                updateView()
            }
            dialogRename.show(childFragmentManager, "DialogChangeDocumentName")
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun deleteFile(documentFile: DataUploadFileEntity?, index: Int) {
        try {
            // An index outside the list throws and is reported by the catch, leaving the list
            // unchanged.
            dataListUploadDisplay?.removeAt(index)
            adapter?.notifyDataSetChanged()
            updateView()
        } catch (ex:Exception){
            MISACommon.handleException(ex)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the guarded register in initView, so the bus holds no reference to this
        // fragment after it is destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    companion object {
        /**
         * These keys must match the ones read in getDataBundle. A null Int is stored as null,
         * which getInt later returns as 0.
         */
        fun newBundle(taskID: Int? = null, uriFile: String? = null, fileType: Int? = null, imageList: String? = null, fileCloneSelectedList: String? = null, fileCloneList: String? = null, fileSignElectricList: String?=null): Bundle {
            return bundleOf("KEY_TASK_ID" to taskID, "KEY_SEND_URI" to uriFile, "KEY_FILE_TYPE" to fileType, "KEY_IMAGE_DATA" to imageList, "KEY_FILE_CLONE_SELECTED_LIST" to fileCloneSelectedList, "KEY_FILE_CLONE_LIST" to fileCloneList, "KEY_FILE_SIGN_ELECTRIC" to fileSignElectricList)
        }
    }
}
