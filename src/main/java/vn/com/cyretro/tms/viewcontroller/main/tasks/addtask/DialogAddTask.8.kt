package vn.com.cyretro.tms.viewcontroller.main.tasks.addtask

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.OnTokenCanceledListener
import com.google.gson.Gson
import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import java.io.File
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.CommonVariable
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.dialog.DialogMessageAlertLicense
import vn.com.cyretro.tms.customview.dialog.chooseimages.ChooseImageDialogFragment
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.enums.EnumCropByTypeScreen
import vn.com.cyretro.tms.entity.enums.EnumImageCropScreen
import vn.com.cyretro.tms.entity.kanban.KanbansItem
import vn.com.cyretro.tms.entity.license.ResponseLicenseEntity
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.eventbus.EventCropImageByAddTaskScreen
import vn.com.cyretro.tms.eventbus.EventTakePictureAgain
import vn.com.cyretro.tms.eventbus.OnAddTaskSuccess
import vn.com.cyretro.tms.extension.toJson
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.model.TasksRepository
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.TaskDetailFragment
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.CustomFieldAdapter

class DialogAddTask(private var isMainScreen: Boolean? = null) : BaseFragment<AddTaskPresenter>(), IAddTaskContract.IAddTaskView {

    private var assignUserProject: ArrayList<Member>? = null
    var taskItem: TaskDetailEntity = TaskDetailEntity()
    lateinit var customFieldAdapter: CustomFieldAdapter
    var captureImageFile: File? = null
    private var listProject: ArrayList<Project>? = null
    private var listDepartmentAndProjects: ArrayList<DataDepartmentEntity>? = null
    private lateinit var kabansSetting: ArrayList<KanbansItem>
    private var mChooseImageDialogFragment: ChooseImageDialogFragment? = null
    private var isStartDetailTask = false

    /**
     * thêm customfield định vị
     */
    private var customFieldLocation: CustomField? = null

    /**
     * biến check trạng thái cấp quyền vị trí
     */
    private var isPermissionLocation = false

    /**
     * các hàm newbundle và new instance
     */
    companion object {
        @JvmStatic
        fun newBundle(project: Project?, isMainScreen: Boolean?): Bundle {
            val bundle = Bundle()
            bundle.putString("PROJECT", Gson().toJson(project))
            // A null isMainScreen is stored as true.
            bundle.putBoolean("IS_MAIN_SCREEN", isMainScreen ?: true)
            return bundle
        }

        @JvmStatic
        fun newInstance(project: Project?, isMainScreen: Boolean?): DialogAddTask {
            // isMainScreen is set through setMainScreen after construction, not through the
            // constructor argument.
            return DialogAddTask().apply {
                this.taskItem.project = project
                this.setMainScreen(isMainScreen)
            }
        }
    }

    /**
     *
     * hành động sau khi tạo thành công 1 công việc
     */
    override fun onSuccessAll() {
        try {
            if (assignUserProject.isNullOrEmpty()) {
                if (mPresenter.countApi == 0) {
                    hideDialogLoading()
                    mActivity.onBackPressed()
                }
            } else {
                if (mPresenter.countApi == 0) {
                    showDialogLoading()
                    // Members are assigned only after the task is created, because the call needs
                    // the new taskID. The response number fills the success message.
                    TaskBusiness.assignProjectUsers(mPresenter.taskID, assignUserProject, object : ICallbackResponse<Int> {
                        override fun onSuccess(response: Int?) {
                            mActivity.onBackPressed()
                            EventBus.getDefault().post(
                                OnAddTaskSuccess(
                                    taskEntity = mPresenter.taskEntity
                                        ?: TaskDetailEntity(), refreshObject = true
                                )
                            )
                            // Context can be null here because onBackPressed above may already
                            // have detached the fragment.
                            context?.let {
                                MISACommon.showToastError(
                                    it, getString(
                                        R.string.success_assign_project_user,
                                        response.toString()
                                    ), 0
                                )
                            }
                            hideDialogLoading()
                        }

                        override fun onFail(error: String?) {
                            mActivity.onBackPressed()
                            hideDialogLoading()
                        }
                    })
                }
            }
            // onSuccessAll can run more than once; this flag makes sure the task detail screen
            // opens only once, and only after countApi reaches 0.
            if (isStartDetailTask == false && mPresenter.countApi == 0) {
                isStartDetailTask = true
                context?.let {
                    AloneFragmentActivity.with(it)
                        .parameters(TaskDetailFragment.newBundle(mPresenter.taskID))
                        .start(TaskDetailFragment::class.java)
                }
            }
            // When no API calls are pending, the screen is closed here as well as in the branches
            // above.
            if (mPresenter.countApi == 0) {
                mActivity.onBackPressed()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Kịch bản khi tải custom field của công việc thất bại
     */
    override fun onFailCustomField() {
        try {
            // On failure, the whole custom field block stays hidden.
            requireView().findViewById<LinearLayout>(R.id.frCustomField).visibility = View.GONE
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Kịch bản khi tải custom field của công việc thành công
     */
    override fun onSuccessCustomField(listDepartmentAndProjects: ArrayList<DataDepartmentEntity>?) {
        try {
            this.listDepartmentAndProjects = listDepartmentAndProjects
            // The custom field block starts hidden, and checkProjectCustomField then works with
            // the list stored above.
            requireView().findViewById<LinearLayout>(R.id.frCustomField).gone()
            checkProjectCustomField()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Kịch bản cập nhật kanban khi tải thành công
     */
    override fun onSuccessKanbanProject(dataKanbanItems: ArrayList<KanbansItem>) {
        try {
            hideDialogLoading()
            taskItem.project?.kanbans = dataKanbanItems
            // Each kanban takes its kanbanSettings from the kabansSetting entry with the same
            // kanbanID. A kanban with no match gets null settings.
            taskItem.project?.kanbans?.forEach { item ->
                val model = kabansSetting.firstOrNull {
                    it.kanbanID == item.kanbanID
                }
                item.kanbanSettings = model?.kanbanSettings
            }
            // The first kanban becomes the default column. An empty list sets it to null.
            taskItem.kanbanItem = dataKanbanItems.firstOrNull()
            setUpViewProject()
            setKanbanAuto()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Hiển thị cảnh báo giấy phép khi nhận kết quả tải lên
     */
    override fun onSuccessLicenseUpload(responseLicense: ResponseLicenseEntity) {
        super.onSuccessLicenseUpload(responseLicense)
        try {
            val dialogMessageAlert = DialogMessageAlertLicense.newInstance(responseLicense.data)
            dialogMessageAlert.show(parentFragmentManager)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * tải dữ liệu projects thành công
     */
    override fun onSuccessProjectUsers(response: ArrayList<DataDepartmentEntity>?) {
        try {
            if (isMainScreen == true) {
                // A cached id of 0, the default, means no project was cached, so project-specific
                // loading is skipped.
                if (AppPreferences.getInt("CACHE_PROJECT_ID_CREATE", 0) > 0) {
                    taskItem.projectID = AppPreferences.getInt("CACHE_PROJECT_ID_CREATE", 0)
                    mPresenter.getKanbanByProjectId(taskItem.projectID)
                    mPresenter.getCustomFieldByTaskID(taskItem.projectID)
                }
            }
            Log.e("onSuccessProjectUsers", taskItem.project?.toJson().orEmpty())
            // When personal mode is off, the first project of the first department is used. Any
            // empty list along the chain leaves every project field null.
            if (AppPreferences.cacheUser.userOptions?.isEnabledPersonal == false) {
                taskItem.project = response?.firstOrNull()?.listProject?.firstOrNull()
                taskItem.projectID = response?.firstOrNull()?.listProject?.firstOrNull()?.projectID
                taskItem.projectName = response?.firstOrNull()?.listProject?.firstOrNull()?.projectName
                taskItem.projectIcon = response?.firstOrNull()?.listProject?.firstOrNull()?.projectIcon
                taskItem.projectIconColor = response?.firstOrNull()?.listProject?.firstOrNull()?.projectIconColor
                setUpViewProject()
                return
            }
            // If several projects share the same projectID, the last match wins.
            response?.forEach { itemDepartment ->
                itemDepartment.listProject?.forEach { item ->
                    if (item?.projectID == taskItem.projectID) {
                        taskItem.project = item
                        taskItem.projectID = item?.projectID
                        taskItem.projectName = item?.projectName
                        taskItem.projectIcon = item?.projectIcon
                        taskItem.projectIconColor = item?.projectIconColor
                    }
                }
            }
            setUpViewProject()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * sự kiện khi crop hình ảnh thành công
     */
    @Subscribe
    fun onUploadImageCropSuccess(event: EventCropImageByAddTaskScreen) {
        try {
            event.arrFileFolder?.let { onChooseImageDone(it) }
            // The picker is dismissed only for gallery crops. Other sources leave it open.
            if (event.typeScreen == EnumCropByTypeScreen.FROM_GALLERY.type) {
                mChooseImageDialogFragment?.dismissAllowingStateLoss()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * sự kiến khi nhấn chụp ảnh giao diện
     */
    @Subscribe
    fun onTakePictureAgain(event: EventTakePictureAgain) {
        try {
            // This event is shared by several screens, so it is handled only when it targets the
            // add-task screen.
            if (event.navigateScreen != null && event.navigateScreen == EnumImageCropScreen.SCREEN_ADD_TASK.navigateScreen) {
                MISACommon.hideSoftKeyboard(mActivity)
                mActivity.requestPermissionCamerasOrFile {
                    // The camera writes the full image to this file through EXTRA_OUTPUT, so the
                    // file must be set before the intent is built.
                    captureImageFile = MISACommon.imageUrlPng
                    val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    val photoURI = context?.let { MISACommon.getUriFromFileProvider(it, captureImageFile!!) }
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    startForResult.launch(takePictureIntent)
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    /**
     * Đợi layout render yêu cầu quyền truy cập vị trí
     */
    @SuppressLint("MissingPermission")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try {
            mPresenter.setContext(mActivity)
            initView(view)
            // The 100 ms delay lets the layout render before data is loaded and the location
            // permission is requested.
            Handler().postDelayed({
                /**
                 * call api nếu là màn hinh master
                 */
                if (isMainScreen == true &&
                    AppPreferences.cacheUser.userOptions?.apps == CommonVariable.PROJECTS) {
                    showDialogLoading()
                    TasksRepository.getProjectOfCurrentUser {
                        onSuccessProjectUsers(it)
                    }
                    /**
                     * yêu cầu quyền truy cập
                     */
                    mActivity.requestPermissionGetLocation {

                    }
                } else {
                    /**
                     * set projectID theo phòng ban nếu thêm trong module phòng ban
                     */
                    taskItem.projectID = AppPreferences.projectID
                    taskItem.project?.let { setUpViewProject() }
                    setKanbanAuto()
                    /**
                     * lấy ra custom field áp dụng dụng cho tác vụ
                     */
                    if (AppPreferences.projectID > 0) {
                        mPresenter.getKanbanByProjectId(taskItem.projectID)
                    }
                    mPresenter.getCustomFieldByTaskID(projectId = taskItem.projectID)
                    /**
                     * yêu cầu quyền truy cập
                     */
                    mActivity.requestPermissionGetLocation {

                    }
                }
            }, 100)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * The location is applied to the custom field adapter, and the location field is marked as
     * checked.
     */
    private fun fetchLastLocation() {
        try {
            val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(mActivity)
            // The token never reports cancellation and registers no listener, so the location
            // request cannot be cancelled and runs until it succeeds or fails.
            val getCurrentLocationTask = fusedLocationProviderClient.getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY, object : CancellationToken() {
                override fun onCanceledRequested(canceledRequested: OnTokenCanceledListener): CancellationToken {
                    return this
                }

                override fun isCancellationRequested(): Boolean {
                    return false
                }
            })
            // A null location, when no fix is available, leaves the adapter and the button
            // unchanged.
            getCurrentLocationTask.addOnSuccessListener { taskLocation: Location? ->
                taskLocation?.let {
                    /**
                     * update args
                     */
                    customFieldAdapter.setLocation(Pair(taskLocation.latitude, taskLocation.longitude))
                    /**
                     * update hiển thị button location
                     */
                    customFieldLocation?.isCheckLocation = true
                    customFieldLocation?.let { it1 -> checkLocation(it1) }
                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * xử lý kết quả yêu cầu quyền truy xuất vị trí của người dùng
     */
    @SuppressLint("MissingPermission")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Only request code 123 is handled here; any other code is ignored.
            123 -> {
                // yêu cầu bị hủy thì kết quả rỗng
                if (grantResults.isEmpty()) {
                    return
                }
                // Only the first result is checked for denial. Location is fetched only if both
                // fine and coarse permissions are granted.
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    showPermissionAlert()
                } else if (context?.let {
                        ContextCompat.checkSelfPermission(
                            it,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        )
                    } == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(
                        mActivity,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    fetchLastLocation()
                }
            }
        }
    }

    /**
     * isPermissionLocation is checked before re-reading the permission state.
     */
    override fun onResume() {
        super.onResume()
        // If permission was granted while the screen was paused, this only updates the location
        // button; it does not fetch a location.
        if (!isPermissionLocation) {
            if (context?.let {
                    ContextCompat.checkSelfPermission(
                        it,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                } == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    mActivity,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {

                /**
                 * update hiển thị button location
                 */
                customFieldLocation?.isCheckLocation = true
                customFieldLocation?.let { it1 -> checkLocation(it1) }
            }
        }
    }
}
