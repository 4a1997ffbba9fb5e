/*
 * Shows the history of sign requests for one task and lets the user cancel a request or start a
 * new one. The task id, the initial request list as JSON and the clone file list are read from the
 * arguments in initView, before the list and the listeners are built. Camera, gallery and file
 * pickers each lead to UploadSignDocumentFragment with the same task id and clone list. The
 * presenter reports back through the ISignRequestView callbacks. EventBus links this screen with
 * the others: it closes itself on any EventBack, and it is registered from initView until it
 * cancels a request or is destroyed.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.signrequest

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.WindowManager
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.drakeet.multitype.MultiTypeAdapter
import com.google.gson.reflect.TypeToken
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import kotlinx.android.synthetic.main.fragment_sign_request.*
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.base.adapter.BaseRecyclerViewAdapter
import vn.com.cyretro.tms.common.CommonEnums
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.bottomsheet.BottomSheetUpload
import vn.com.cyretro.tms.customview.bottomsheet.BottomsheetItem
import vn.com.cyretro.tms.customview.dialog.DialogConfimrMessage
import vn.com.cyretro.tms.customview.dialog.chooseimages.ChooseImageDialogFragment
import vn.com.cyretro.tms.entity.documentsign.EventBack
import vn.com.cyretro.tms.entity.documentsign.EventCreateSignRequest
import vn.com.cyretro.tms.entity.documentsign.SignRequestDocumentEntity
import vn.com.cyretro.tms.entity.enums.EnumImageCropScreen
import vn.com.cyretro.tms.entity.files.EFileType
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.toJson
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.selectdocument.SelectSignDocumentFragment
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.signrequest.binder.SignRequestBinder
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.uploaddocument.UploadSignDocumentFragment

class SignRequestFragment : BaseFragment<ISignRequestPresenter>(), ISignRequestView {
    /**
     * Only the list from the arguments, shown once by initRcv; a later refresh replaces the
     * adapter items and leaves this field as it was.
     */
    var listData: ArrayList<SignRequestDocumentEntity>? = null
    var mChooseImageDialogFragment: ChooseImageDialogFragment? = null
    private var taskId: Int? = null
    var adapter: MultiTypeAdapter? = null
    override var isHideKeyBroadWhenTouchOutSiteEditext: Boolean = false
    /**
     * Set just before the camera opens and read again in the camera result callback, so the field
     * must survive until the result arrives; each new capture replaces it.
     */
    var captureImageFile: File? = null
    /**
     * Clone file list as the raw JSON string from the arguments; it is passed on unchanged to the
     * upload and select screens, and whether it is empty decides if the bottom sheet shows its Add
     * button.
     */
    var fileCloneJsonList: String? = null

    override fun getLayoutId(): Int = R.layout.fragment_sign_request

    /**
     * mở camera
     */
    val startForResultCameraUploadSign: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                // The camera wrote into captureImageFile through EXTRA_OUTPUT, so the image is
                // passed by that file's path and result.data is not read; a cancelled capture
                // opens nothing.
                AloneFragmentActivity.with(mActivity)
                    .parameters(
                        UploadSignDocumentFragment.newBundle(
                            taskId,
                            captureImageFile?.absolutePath,
                            EFileType.CAMERA_IMAGE.code, fileCloneList = fileCloneJsonList
                        )
                    )
                    .start(UploadSignDocumentFragment::class.java)
            }
        }

    /**
     * chọn file
     */
    val startForResultFileSign: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Null when the picker returns no data Uri, in which case a null path is passed to
                // the upload screen.
                val resultUri = result.data?.data
                AloneFragmentActivity.with(mActivity)
                    .parameters(
                        UploadSignDocumentFragment.newBundle(
                            taskId,
                            resultUri?.toString(),
                            EFileType.FILE.code, fileCloneList = fileCloneJsonList
                        )
                    )
                    .start(UploadSignDocumentFragment::class.java)
            }
        }

    override fun cancelSignRequestSuccess(response: Any?) {
        try {
            // EventBack reaches every other registered subscriber; this fragment unregisters
            // first and closes itself below.
            EventBus.getDefault().unregister(this)
            EventBus.getDefault().post(EventBack())
            // The success text is shown through showToastError.
            showToastError(getString(R.string.cancel_request_sign_success))
            mActivity.onBackPressed()
        } catch (e: Exception) {
            MISACommon.handleException(e, "cancelSignRequestSuccess")
        }
    }

    @Subscribe
    fun eventBack(event: EventBack) {
        // Posted by other screens (and by cancelSignRequestSuccess to everyone but this one), so
        // this screen closes along with them.
        activity?.onBackPressed()
    }

    override fun getSignRequestHistorySuccess(requestSignList: ArrayList<SignRequestDocumentEntity>?) {
        try {
            // Called after a pull-to-refresh; a null list clears the rows instead of keeping the
            // old ones, and the whole list is rebound.
            swSwipeRefreshLayout.isRefreshing = false
            adapter?.items = requestSignList ?: arrayListOf()
            adapter?.notifyDataSetChanged()
        } catch (e: Exception) {
            MISACommon.handleException(e, "getSignRequestHistorySuccess")
        }
    }

    override fun initView(view: View) {
        // The isRegistered check stops a second register call if initView runs again while still
        // registered.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        mActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        mActivity.window.statusBarColor = Color.parseColor("#ffffff")
        // Must run before initRcv, which shows listData, and before any action that sends taskId
        // or fileCloneJsonList.
        getDataBundle()
        initListener()
        initRcv()
    }

    override fun getPresenter(): ISignRequestPresenter = SignRequestPresenter(this, compositeDisposable)

    /**
     * Khởi tạo listener
     */
    private fun initListener() {
        // Gives the root layout a click handler that does nothing.
        lnRoot.onClick {}
        toolbarCustom.setOnClickLeftImage {
            mActivity.onBackPressed()
        }
        toolbarCustom.setOnClickRightTextView {
        }
        // This screen is closed first and EventCreateSignRequest is posted after; this fragment
        // has no subscriber for it, so it is handled by whichever other subscriber is registered.
        ctvAddRequest.onClick {
            activity?.onBackPressed()
            EventBus.getDefault().post(EventCreateSignRequest())
        }
        // Both outcomes of the request stop the spinner: getSignRequestHistorySuccess on success,
        // onFail otherwise.
        swSwipeRefreshLayout.setOnRefreshListener { getData() }
    }

    /**
     * khởi tạo recyclerview lịch sử
     */
    private fun initRcv() {
        try {
            adapter = MultiTypeAdapter()
            // A row action opens a confirm dialog; only on accept is the cancel sent with the
            // row's documentID, and success then comes back through cancelSignRequestSuccess.
            adapter?.register(SignRequestDocumentEntity::class.java, SignRequestBinder { item ->
                DialogConfimrMessage.newInstance(
                    null,
                    getString(R.string.cancel_request_sign),
                    getString(R.string.accept),
                    getString(R.string.no),
                    { mPresenter.cancelSignRequest(item.documentID) }
                ).show(parentFragmentManager)
            })
            adapter?.items = listData ?: arrayListOf()
            val layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
            rcvData.layoutManager = layoutManager
            rcvData.adapter = adapter
        } catch (e: Exception) {
            MISACommon.handleException(e, "initRcv")
        }
    }

    /**
     * xử lý data trên bundle
     */
    private fun getDataBundle() {
        try {
            // Bundle.getInt gives 0, not null, when the key is missing or holds null, so
            // newBundle(null) leaves taskId at 0 here; taskId stays null only when there are no
            // arguments at all.
            taskId = arguments?.getInt("KEY_TASK_ID")
            // A missing list falls back to an empty string before conversion; any exception during
            // the conversion is caught below and leaves listData null, which initRcv shows as an
            // empty list.
            val requestJsonList = arguments?.getString("KEY_SIGN_REQUEST_LIST") ?: ""
            val type = object : TypeToken<ArrayList<SignRequestDocumentEntity>>() {}.type
            listData = MISACommon.convertJsonToList(requestJsonList, type)
            fileCloneJsonList = arguments?.getString("KEY_FILE_CLONE_LIST")

        } catch (e: Exception) {
            MISACommon.handleException(e, "getDataBundle")
        }
    }

    /**
     * Gọi api lấy danh sách lịch sử
     */
    private fun getData() {
        // The result comes back through getSignRequestHistorySuccess or onFail.
        mPresenter.getSignRequestHistory(taskId)
    }

    /**
     * Hiển thị dialog chọn ảnh để upload lên sign
     */
    private fun showChooseImageUploadSign() {
        mActivity.requestPermissionCamerasOrFile {
            // Opens with an empty preselection; the picked images come back through the done
            // consumer.
            mChooseImageDialogFragment = ChooseImageDialogFragment.newInstance(
                arrayListOf(),
                navigateScreen = EnumImageCropScreen.SCREEN_TASK_DETAIL.navigateScreen
            )
            mChooseImageDialogFragment?.setDoneConsumer {
                onChooseImageUploadDoneSign(it)
            }
            mChooseImageDialogFragment?.show(parentFragmentManager, null)
        }
    }

    /**
     * nhận data chọn ảnh trả về
     */
    private fun onChooseImageUploadDoneSign(listImages: ArrayList<FileModel>) {
        try {
            // Gallery images are sent as a JSON list, with a null path, unlike the camera and file
            // flows, which send one path.
            AloneFragmentActivity.with(mActivity)
                .parameters(
                    UploadSignDocumentFragment.newBundle(
                        taskId,
                        null,
                        EFileType.IMAGE.code, listImages.toJson(), fileCloneList = fileCloneJsonList
                    )
                )
                .start(UploadSignDocumentFragment::class.java)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * hiện bottomsheet tải file lên ký
     */
    private fun showBottomSheetUploadFileSign() {
        try {
            val mBottomSheetUpload = BottomSheetUpload.newInstance()
            mBottomSheetUpload.setViewDetailListener(object : BaseRecyclerViewAdapter.IViewDetailListener<BottomsheetItem> {
                override fun onViewDetail(entity: BottomsheetItem, position: Int) {
                    // Each item's value is mapped back to its enum, so a tap dispatches to the
                    // camera, gallery or file flow built in setListData below.
                    when (CommonEnums.BottomSheetAddDocument.getType(entity.value)) {
                        CommonEnums.BottomSheetAddDocument.CAMERA -> {
                            showCameraUploadSign()
                        }
                        CommonEnums.BottomSheetAddDocument.PICTURE -> {
                            showChooseImageUploadSign()
                        }
                        CommonEnums.BottomSheetAddDocument.DOCUMENT -> {
                            showChooseAttachFileSign()
                        }
                    }
                }
            })
            // The sheet is dismissed before SelectSignDocumentFragment opens, with a null clone
            // list sent as an empty string.
            mBottomSheetUpload.setOnAddClick {
                mBottomSheetUpload.dismiss()
                AloneFragmentActivity.with(mActivity)
                    .parameters(SelectSignDocumentFragment.newBundle(taskId, fileCloneJsonList ?: ""))
                    .start(SelectSignDocumentFragment::class.java)
            }
            mBottomSheetUpload.setListData(
                arrayListOf(
                    BottomsheetItem(
                        CommonEnums.BottomSheetAddDocument.CAMERA,
                        context
                    ), BottomsheetItem(
                        CommonEnums.BottomSheetAddDocument.PICTURE,
                        context
                    ), BottomsheetItem(
                        CommonEnums.BottomSheetAddDocument.DOCUMENT,
                        context
                    )
                )
            )
            mBottomSheetUpload.setTitle(getString(R.string.add_document))
            // Example: a null or "" clone list hides the Add button, while any non-empty JSON
            // string shows it.
            mBottomSheetUpload.setShowbuttonAdd(!fileCloneJsonList.isNullOrEmpty())
            mBottomSheetUpload.setShowbuttonClose(false)
            // Three columns for the three items, so they sit in one row.
            mBottomSheetUpload.setSpanColum(3)
            mBottomSheetUpload.show(childFragmentManager, "BaseBottomSheet")
        } catch (e: Exception) {
            MISACommon.handleException(e, " showBottomSheetUploadFileSign")
        }
    }

    /**
     * Mở camera
     */
    private fun showCameraUploadSign() {
        try {
            mActivity.requestPermissionCamerasOrFile {
                // A new target file is made on each capture, after permission is granted.
                captureImageFile = MISACommon.getImageUrlPng()
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // With no context the Uri is null, and the capture intent then carries no output
                // target.
                val photoUri = context?.let {
                    MISACommon.getUriFromFileProvider(
                        it, captureImageFile!!
                    )
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                startForResultCameraUploadSign.launch(intent)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * mở storage chọn file
     */
    private fun showChooseAttachFileSign() {
        try {
            mActivity.requestPermissions({
                // Permission is requested twice: once through the activity helper and then again
                // through RxPermissions; requestEachCombined emits one Permission whose granted is
                // true only when both storage permissions are granted.
                RxPermissions(this).requestEachCombined(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { permission: Permission ->
                        if (permission.granted) {
                            val intent = MISACommon.createIntentChooseFile()
                            try {
                                startForResultFileSign.launch(intent)
                            } catch (ex: Exception) {
                                // A launch failure, such as no app able to handle the intent, is
                                // only printed and the user sees nothing.
                                ex.printStackTrace()
                            }
                        }
                    }
            }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    companion object {
        /**
         * khởi tạo file gửi sang form tạo yêu cầu ký
         */
        fun newBundle(taskID: Int?, signRequestList: String? = null, fileCloneList: String? = null): Bundle {
            // The keys must match the ones getDataBundle reads; a null taskID is stored as null
            // and read back there as 0.
            return bundleOf(
                "KEY_TASK_ID" to taskID,
                "KEY_SIGN_REQUEST_LIST" to signRequestList,
                "KEY_FILE_CLONE_LIST" to fileCloneList
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The check is needed because cancelSignRequestSuccess may already have unregistered this
        // fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onFail() {
        // Only stops the refresh spinner; the list keeps its current rows.
        swSwipeRefreshLayout.isRefreshing = false
    }

}
