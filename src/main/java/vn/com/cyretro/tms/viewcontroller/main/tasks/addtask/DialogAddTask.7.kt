package vn.com.cyretro.tms.viewcontroller.main.tasks.addtask

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.drakeet.multitype.MultiTypeAdapter
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationSettingsRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import de.greenrobot.event.EventBus

import java.io.File
import java.util.ArrayList
import java.util.UUID

import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.FileUtility
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.MisaToast
import vn.com.cyretro.tms.entity.enums.EnumCustomFieldDataType
import vn.com.cyretro.tms.entity.enums.EnumImageCropScreen
import vn.com.cyretro.tms.entity.files.EFileType
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.kanban.KanbansItem
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.CustomFieldUpdate
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.cropimage.takepicture.ConfirmCropImagePreviewFragment

class DialogAddTask : BaseFragment<AddTaskPresenter>(), IAddTaskContract.IAddTaskView {

    val taskItem: TaskDetailEntity = TaskDetailEntity()
    private var fileCount = 0
    private var cameraCount = 0
    private lateinit var kabansSetting: ArrayList<KanbansItem>
    private var captureImageFile: File? = null
    private var isMainScreen: Boolean = true
    private var listCustomFieldWithDataForUpdate: ArrayList<CustomFieldUpdate>? = null

    //Location
    lateinit var listConfigCustomViewForDisplay: ArrayList<CustomField>
    private val REQUEST_CHECK_SETTINGS = 0
    private lateinit var itemsLocationCustomField: ArrayList<CustomField>
    private lateinit var adapterLocationCustomField: MultiTypeAdapter
    private var fusedLocationClient: FusedLocationProviderClient? = null
    private var listCustomFieldItemInList: ArrayList<CustomFieldListWithListData>? = null
    private var mLocationRequest: LocationRequest? = null
    private var builder: LocationSettingsRequest.Builder? = null
    private var mlocationCallback: LocationCallback? = null

    companion object {
        /**
         * The project and flag are set directly on the new instance rather than passed as
         * arguments.
         */
        fun newInstance(project: Project?, isMainScreen: Boolean?) = DialogAddTask().apply {
            taskItem.project = project
            setMainScreen(isMainScreen)
        }

        /**
         * A null isMainScreen is stored as true, the same default setMainScreen applies. The
         * project is stored as JSON under "PROJECT".
         */
        fun newBundle(project: Project?, isMainScreen: Boolean?): Bundle {
            val bundle = Bundle()
            bundle.putString("PROJECT", Gson().toJson(project))
            bundle.putBoolean("IS_MAIN_SCREEN", isMainScreen ?: true)
            return bundle
        }
    }

    // Result of the camera capture
    private val startForResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == RESULT_OK) {
                val fileModel = FileModel()
                fileModel.fileName = UUID.randomUUID().toString() + ".jpg"
                fileModel.file = captureImageFile
                fileModel.fileType = EFileType.CAMERA_IMAGE.code
                // A photo gets a random UUID name ending in .jpg, so repeated captures never
                // collide. When bitmapImage is non-null, the file is replaced by one written from
                // that bitmap under the same name; otherwise captureImageFile is kept.
                val bitmap = fileModel.bitmapImage
                bitmap?.let {
                    fileModel.file = FileUtility.bitmapToImageFile(it, fileModel.fileName ?: "")
                }
                cameraCount += 1
                uploadFile(fileModel)
            }
        }

    // Result of the file picker; files over 25 MB are rejected
    private val startForResultFile =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == RESULT_OK) {
                val fileModel = FileModel()
                val uri: Uri? = result.data?.data
                if (uri != null) {
                    val file: File? = try {
                        FileUtility.getFile(getMActivity(), uri)
                    } catch (e: Exception) {
                        MISACommon.handleException(e)
                        null
                    }
                    if (file != null) {
                        // Size is in MiB (1048576 = 1024 * 1024 bytes); exactly 25.0 (26214400
                        // bytes) is still accepted, and one byte more shows the max-size toast and
                        // skips the upload.
                        if (file.length().toDouble() / 1048576 > 25.0) {
                            MisaToast(
                                requireContext(),
                                getString(R.string.request_maxsize_video_upload),
                                0
                            ).show()
                        } else {
                            fileModel.file = file
                            fileCount += 1
                            // When the display name from the Uri has no dot, the local file's own
                            // name is used so the upload keeps an extension; otherwise the display
                            // name wins.
                            if (!FileUtility.getFileName(uri, getMActivity()).contains(".")) {
                                fileModel.fileName = file.name
                            } else {
                                fileModel.fileName = FileUtility.getFileName(uri, getMActivity())
                            }
                            fileModel.fileType = EFileType.FILE.code
                            uploadFile(fileModel)
                        }
                    }
                }
            }
        }

    internal var dirPath: String? = null

    fun setMainScreen(isMainScreen: Boolean?) {
        this.isMainScreen = isMainScreen ?: true
    }

    /**
     * Matches only on customFieldID; a null list counts as no match.
     */
    fun isExist(item: CustomFieldUpdate, listCustomFieldWithDataForUpdate: ArrayList<CustomFieldUpdate>?): Boolean {
        if (listCustomFieldWithDataForUpdate == null) return false
        listCustomFieldWithDataForUpdate.forEach {
            if (item.customFieldID == it.customFieldID) {
                return true
            }
        }
        return false
    }

    override fun initView(rootView: View) {
        try {
            // EventBus throws if the same subscriber registers twice, so registration only happens
            // when not already registered.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }

            getBundleData()

            getMActivity().window.statusBarColor = Color.parseColor("#ffffff")
            // dirPath stays null when the fragment has no context.
            dirPath = context?.let { MISACommon.getExternalPath(it) }
            getMActivity().window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            // The create button starts disabled.
            enableBtnCreate(false)
            setUpViewImplementer()
            //init danh sách các trường tùy biến và location
            initRcvCustomField()
            initRecyclerViewPeopleRelate()
            setupLocationCustomField()

            // With no project, the task falls back to the cached user's private project. The
            // project list is loaded and kanbans are fetched for that project's ID. With a
            // project, its own kanbans seed kabansSetting before setKanbanAuto runs.
            if (taskItem.project == null) {
                val privateProject = MISACommon.cacheUser.privateProject
                taskItem.projectID = privateProject?.projectID
                taskItem.projectName = privateProject?.projectName
                taskItem.projectIcon = privateProject?.icon
                taskItem.projectIconColor = privateProject?.iconColor

                mPresenter.getProjectOfUsers()
                showDialogLoading()
                mPresenter.getKanbanByProjectId(taskItem.projectID)
            } else {
                kabansSetting = taskItem.project?.kanbans ?: arrayListOf()

                showDialogLoading()
                mPresenter.getKanbanByProjectId(taskItem.projectID)

                setKanbanAuto()
            }

            // Runs after the branch above, so in the no-project case it uses the private project's
            // ID.
            mPresenter.getCustomFieldByTaskID(taskItem.projectID)

            setUpViewProject()

            setupSubTaskView()

            setupAttachView()

            setUpDescRow()

            initEvents()
            activity?.let {
                MISACommon.setFirebaseCurrentScreen(it, DialogAddTask::class.java)
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {

            val fileModel = FileModel()

            when (requestCode) {
                100 -> {
                    val uri: Uri? = data?.data
                    var file: File? = null

                    uri?.let {
                        try {
                            file = FileUtility.getFile(getMActivity(), uri)
                        } catch (e: Exception) {
                            MISACommon.handleException(e)
                        }

                        file?.let {
                            fileModel.file = file
                        }

                        fileModel.fileName = FileUtility.getFileName(it, getMActivity())

                        // Both branches mark the file as FILE and count it. Images also get a
                        // bitmap decoded from the content stream.
                        if (FileUtility.isImageType(fileModel.fileName ?: "")) {
                            fileModel.fileType = EFileType.FILE.code
                            fileCount += 1
                            fileModel.bitmapImage =
                                BitmapFactory.decodeStream(getMActivity().contentResolver.openInputStream(it))
                        } else {
                            fileModel.fileType = EFileType.FILE.code
                            fileCount += 1
                        }
                    }
                }
                300 -> {
                    fileModel.fileName = UUID.randomUUID().toString() + ".jpg"

                    fileModel.fileType = EFileType.CAMERA_IMAGE.code

                    val bitmap = fileModel.bitmapImage

                    bitmap?.let {
                        fileModel.file = FileUtility.bitmapToImageFile(it, fileModel.fileName ?: "")
                    }

                    cameraCount += 1
                }
            }
            //Kiểm tra name của file không bị rỗng
            if (!fileModel.fileName.isNullOrEmpty()) {
                if (fileModel.fileType == EFileType.CAMERA_IMAGE.code) {
                    context?.let {
                        AloneFragmentActivity.with(it)
                            .parameters(
                                ConfirmCropImagePreviewFragment.newBundle(
                                    fileModel,
                                    EnumImageCropScreen.SCREEN_ADD_TASK.navigateScreen
                                )
                            )
                            .start(ConfirmCropImagePreviewFragment::class.java)
                    }
                } else {
                    // fileName is non-null here because of the emptiness check above.
                    if (MISACommon.isValidateFile(fileModel.fileName!!)) {
                        setFileCount()

                        fileAdapter.addItem(fileModel)

                        var files = fileAdapter.items

                        mPresenter.uploadFile(files) {
                            hideDialogLoading()
                            if (!it) {
                                showToastError(getString(R.string.ApplicationError))
                            }
                        }
                    } else {
                        MISACommon.showToastError(
                            getMActivity(),
                            getMActivity().resources.getString(R.string.invalid_file),
                            0
                        )
                    }
                }
            }
        }

        // The settings result is checked separately from the file branches above. RESULT_OK starts
        // location updates; any other result runs the settings check again with the stored
        // builder, and nothing happens if builder is null.
        if (requestCode === REQUEST_CHECK_SETTINGS) {
            when (resultCode) {
                RESULT_OK -> startLocationUpdates()
                else -> {
                    builder?.let {
                        checkLocationSetting(it)
                    }
                }
            }
        }
    }


    private fun startLocationUpdates() {
        // Either fine or coarse permission is enough. With neither granted, the method returns
        // without requesting updates or telling the user.
        if (ContextCompat.checkSelfPermission(
                getMActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(
                getMActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {

            return
        }
        fusedLocationClient!!.requestLocationUpdates(
            mLocationRequest,
            mlocationCallback, null
        )
    }

    /**
     * Location updates are stopped only when a client was created. EventBus is unregistered here,
     * not in onDestroyView.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (fusedLocationClient != null) {
            stopLocationUpdates()
        }
        EventBus.getDefault().unregister(this)
    }


    private fun stopLocationUpdates() {
        if (mlocationCallback != null && fusedLocationClient != null) {
            fusedLocationClient?.removeLocationUpdates(mlocationCallback!!)
        }
    }


    private fun updateCustomField(listCustomField: ArrayList<CustomField>, data: String?) {
        try {
            // All three lists are cleared first, so calling this again replaces the previous
            // contents instead of appending to them.
            listCustomFieldItemInList?.clear()
            listCustomFieldWithDataForUpdate?.clear()
            listConfigCustomViewForDisplay.clear()

            if (listCustomField.isNotEmpty()) {
                //1.Lặp lấy ra các trường tùy biến được hiển thị trên app
                listCustomField.forEach { item ->

                    if (item.isShow == true) {
                        listConfigCustomViewForDisplay.add(item)
                    }
                }

                //2.lặp để gán lại giá trị từ người dùng trước đó lưu xuống
                data?.let {
                    val turnsType = object : TypeToken<ArrayList<CustomFieldUpdate?>?>() {}.type
                    listCustomFieldWithDataForUpdate =
                        MISACommon.convertJsonToList(it, turnsType)
                    // Values are written onto the listCustomField items. Those are the same
                    // objects added to listConfigCustomViewForDisplay in step 1, so the displayed
                    // fields pick up the saved values.
                    listCustomFieldWithDataForUpdate?.forEach { updateItem ->
                        listCustomField.forEach { confiItem ->
                            if (confiItem.customFieldID == updateItem.customFieldID) {
                                confiItem.customFieldValue = updateItem.taskValue
                            }
                        }
                    }
                }
                //3. sắp xếp lại custom theo listPosition
                listConfigCustomViewForDisplay.sortByDescending { it.listPosition }

                //4.show textview trường tùy biến lên
                view!!.findViewById<LinearLayout>(R.id.frCustomField).visibility = View.VISIBLE
            }
            //nếu ô tùy biến ko có thì ẩn đi
            else {
                view!!.findViewById<LinearLayout>(R.id.frCustomField).visibility = View.GONE
            }

            // Also hides the block when fields exist but none has isShow == true.
            if (listConfigCustomViewForDisplay.isEmpty()) view!!.findViewById<LinearLayout>(R.id.frCustomField).gone()

            //5.notify pót trường tùy biến
            customFieldAdapter.notifyDataSetChanged()

            //6. lặp để lấy ra các trường customField dành riêng cho Location
            itemsLocationCustomField.clear()
            // Location fields are taken only from the displayed list, so a hidden location field
            // never appears in the location adapter.
            listConfigCustomViewForDisplay.forEach {
                if (it.dataType != null && it.dataType == EnumCustomFieldDataType.LOCATION.value) {
                    itemsLocationCustomField.add(it)
                }
            }
            adapterLocationCustomField.notifyDataSetChanged()

        } catch (ex: java.lang.Exception) {
            MISACommon.handleException(ex)
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter stays attached for 400 ms after the view is destroyed.
        Handler().postDelayed({
            mPresenter.onDetach()
        }, 400L)
    }

    private fun uploadFile(fileModel: FileModel) {
        if (!fileModel.fileName.isNullOrEmpty()) {
            // Camera images are not added to the file list here; they go to the crop preview
            // screen tagged SCREEN_ADD_TASK. Any other type must pass isValidateFile before it is
            // listed and uploaded.
            if (fileModel.fileType == EFileType.CAMERA_IMAGE.code) {
                context?.let {
                    AloneFragmentActivity.with(it)
                        .parameters(
                            ConfirmCropImagePreviewFragment.newBundle(
                                fileModel,
                                EnumImageCropScreen.SCREEN_ADD_TASK.navigateScreen
                            )
                        )
                        .start(ConfirmCropImagePreviewFragment::class.java)
                }
            } else if (MISACommon.isValidateFile(fileModel.fileName!!)) {
                setFileCount()
                fileAdapter.addItem(fileModel)

                // Sends every item in the file adapter, not only the new file. The loading dialog
                // is hidden in the callback, and a false result shows the generic error toast.
                mPresenter.uploadFile(fileAdapter.items) {
                    hideDialogLoading()
                    if (!it) {
                        showToastError(getString(R.string.ApplicationError))
                    }
                }
            } else {
                MISACommon.showToastError(
                    getMActivity(),
                    getMActivity().resources.getString(R.string.invalid_file),
                    0
                )
            }
        }
    }

    /**
     * The fragment is added on top of frmContainer, and the back stack entry is named after this
     * class. commitAllowingStateLoss lets the commit run after state is saved, but then the
     * transaction can be lost if the activity is restored.
     */
    fun addFragment(f: Fragment) {
        val ft =
            parentFragmentManager.beginTransaction()
        ft.setCustomAnimations(
            R.anim.slide_right_in,
            R.anim.slide_left_out,
            R.anim.slide_left_in,
            R.anim.slide_right_out
        )
            .add(R.id.frmContainer, f)
            .addToBackStack(DialogAddTask::class.java.simpleName)
            .commitAllowingStateLoss()
    }
}
