package vn.com.cyretro.tms.viewcontroller.main.tasks.addtask

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.chinalwb.are.styles.toolbar.ARE_Toolbar
import com.google.gson.Gson
import de.greenrobot.event.Subscribe
import java.io.File
import java.util.ArrayList
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.FileProcessUtils
import vn.com.cyretro.tms.common.KeyIntentEvent
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.dialog.chooseimages.ChooseImageDialogFragment
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.enums.EnumEnableCropImage
import vn.com.cyretro.tms.entity.enums.EnumImageCropScreen
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.kanban.KanbansItem
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.CustomFieldItemInList
import vn.com.cyretro.tms.entity.tasks.CustomFieldUpdate
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.eventbus.EvenTakePictureDontCrop
import vn.com.cyretro.tms.viewcontroller.main.tasks.addtask.adapters.FileChooserAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.CustomFieldAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.PeopleRelateAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.SubTaskAdapter

class DialogAddTask(
    var isMainScreen: Boolean? = true//check xem có phải được tạo từ tab Home ko ;
) : BaseFragment<AddTaskPresenter>(), IAddTaskContract.IAddTaskView {
    companion object {
        /**
         * The project is written straight onto taskItem rather than into fragment arguments.
         */
        fun newInstance(project: Project?, isMainScreen: Boolean?): DialogAddTask {
            val fragment = DialogAddTask()
            fragment.taskItem.project=project
            fragment.isMainScreen=isMainScreen
            return fragment
        }
        fun newBundle(project: Project?, isMainScreen: Boolean?): Bundle {
            val bundle = Bundle()
            // The project is passed as Gson JSON, so the reader must decode it with the same model
            // class.
            bundle.putString("PROJECT", Gson().toJson(project))
            // A null isMainScreen is stored as true, the same as the constructor default.
            bundle.putBoolean("IS_MAIN_SCREEN", isMainScreen ?: true)
            return bundle
        }
    }
    var taskItem: TaskDetailEntity = TaskDetailEntity()//task được tạo từ 2 cách : từ các tab task hoặc từ tab Home
    /**
     * Adapter hiển thị danh sách custom field
     */
    lateinit var customFieldAdapter: CustomFieldAdapter

    /**
     * Adapter hiển thị danh sách người liên quan
     */
    var adapterPeopleRelate: PeopleRelateAdapter? = null

    private var mChooseImageDialogFragment: ChooseImageDialogFragment? = null

    /**
     * CustomField dạng danh sách dùng để lấy thông tin danh sách khi call API cập nhật
     */
    var listCustomFieldWithDataForUpdate: ArrayList<CustomFieldUpdate>? = null
    var kabansSetting: ArrayList<KanbansItem> = ArrayList()
    var kanbanAutoSetting: Int = 0
    var listDepartmentAndProjects: ArrayList<DataDepartmentEntity>? = null
    var customFieldLocation: CustomField? = null

    var listCustomFieldItemInList: ArrayList<CustomFieldListWithListData>? = null

    // kiểm tra xem đang có bật chế độ lấy vị trí định vị không
    var isPermissionLocation:Boolean = false

    lateinit var listConfigCustomViewForDisplay: ArrayList<CustomField>

    /**
     * The generated equals also compares list, so use isExist when matching by id only.
     */
    data class CustomFieldListWithListData(
        var list: ArrayList<CustomFieldItemInList>?,
        var CustomFieldId: Int
    )
    lateinit var fileAdapter: FileChooserAdapter

    lateinit var subTaskAdapter: SubTaskAdapter
    var captureImageFile: File? = null //hinh anh de luu lai sau khi chup
    /**
     * Launchers are registered as field initialisers because AndroidX only allows
     * registerForActivityResult before the fragment reaches the started state. This one uploads
     * only captureImageFile; a cancelled result or a null file does nothing.
     */
    val startForResult: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        try {
            if (result.resultCode == Activity.RESULT_OK) {
                // ảnh chụp từ camera được lưu vào captureImageFile
                captureImageFile?.let {
                    uploadFile(FileModel(fileName = it.name, localPath = it.path))
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
    val startForResultFile: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        try {
            if (result.resultCode == Activity.RESULT_OK) {
                showDialogLoading()
                // A returned intent carrying NODE_ID is resolved through reformatFileModel. Any
                // other returned intent is read from its data Uri. With no intent, the result is
                // treated as a camera capture.
                val fileSelect : File = if(result.data!=null){ //select file từ thư mục
                    if( result.data!!.extras!=null && result.data!!.extras?.containsKey(KeyIntentEvent.NODE_ID)==true){
                        FileProcessUtils().reformatFileModel(" ",result.data!!.extras?.getString(
                            KeyIntentEvent.NODE_ID,"")?:"")
                    } else// lưu vào tự máy
                       FileProcessUtils().getFileExternal(result.data?.data ?: Uri.parse(""))
                }else{//chụp ảnh từ camera
                    // When captureImageFile is null, the file is taken from the FILE_CREATE extra
                    // if that extra is present.
                    if (captureImageFile == null){
                        if (result.data?.extras?.containsKey(KeyIntentEvent.FILE_CREATE) == true){
                            result.data?.extras?.getSerializable(KeyIntentEvent.FILE_CREATE) as File
                        } else
                            File("") // ko xác định đường dẫn
                    }
                    else
                        captureImageFile!!
                }
                // Posted to the main looper so the count, the list and the upload run on the UI
                // thread, after fileSelect has been resolved.
                Handler(Looper.getMainLooper()).post {
                    setFileCount() // hiển thị số lượng file đã chọn
                    fileAdapter.addItem(FileModel(fileName = fileSelect.name, localPath = fileSelect.path)) // add file vào danh sách hiển thị trên quick action
                    (mPresenter as AddTaskPresenter).uploadFile(fileAdapter.getItems()) {sizeFileOutLimit-> hideDialogLoading() //call API tải file lên hệ thống
                        if(!sizeFileOutLimit) showToastError(getString(R.string.ApplicationError))
                    }
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
    lateinit var toolAre: ARE_Toolbar
    @Subscribe
    fun uploadImageByTakeCameraSuccess(event: EvenTakePictureDontCrop) {
        try {
            // Other screens post the same event type, so only events addressed to the add-task
            // screen are handled.
            if (event.navigateScreen == EnumImageCropScreen.SCREEN_ADD_TASK.navigateScreen) {
                // A missing file model or a blank file name is ignored silently.
                if (event.fileModel?.fileName ?: "" != "") {
                    // Only names accepted by isValidateFile are added and uploaded; any other name
                    // gets an invalid-file toast.
                    if (MISACommon.isValidateFile(event.fileModel?.fileName!!)) {
                        setFileCount() // số lượng file chọn hiển thị
                        fileAdapter.addItem(event.fileModel)//add vào danh sách hiển thị trong quick action
                        (mPresenter as AddTaskPresenter).uploadFile(fileAdapter.getItems()){// call API tải file lên hệ thống
                            hideDialogLoading()
                            if(!it) showToastError(getString(R.string.ApplicationError))
                        }
                    } else MISACommon.showToastError(mActivity, mActivity.resources.getString(R.string.invalid_file), 0)
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
    /**
     * Two entries match on CustomFieldId alone, whatever their lists hold. A null list never
     * contains anything.
     */
    fun isExist(item: CustomFieldListWithListData, list: ArrayList<CustomFieldListWithListData>?):Boolean{
        list ?: return false
        list.forEach {
            if(item.CustomFieldId==it.CustomFieldId) return true
        }
        return false
    }

    private fun setFileCount() {
        checkVisibleLayoutAttachment()
    }

    override var isHideKeyBroadWhenTouchOutSiteEditext: Boolean = false

    /**
     * @return đối tượng presenter put vào Dialog
     */
    override fun getPresenter(): AddTaskPresenter {
        return AddTaskPresenter(this, compositeDisposable)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_add_task
    }

    /**
     * hiển thị dialog chọn ảnh sau khi được cấp quyền camera hoặc file
     */
    private fun showChooseImage(){
        // The chooser dialog is built and shown only inside the callback that runs after
        // permission is granted.
        mActivity.requestPermissionCamerasOrFile {
        val navigateScreen = EnumImageCropScreen.SCREEN_ADD_TASK.navigateScreen
        mChooseImageDialogFragment = ChooseImageDialogFragment.newInstance(
            dataSource = arrayListOf(),
            enableCropImage = EnumEnableCropImage.IMAGE_NO_COMMENT.type,
            navigateScreen = navigateScreen
        )
        // lắng nghe sự kiện lưu lại hình ảnh
        mChooseImageDialogFragment?.setDoneConsumer { fileAttachInfo ->
            setFileCount()
            fileAdapter.addAll(fileAttachInfo.listFiles)
        }
        // Shown through parentFragmentManager, so the chooser is not a child of this fragment.
        mChooseImageDialogFragment?.show(parentFragmentManager, null)

        }
    }

    override fun showToastError(error: String?) {
        MISACommon.showToastError(mActivity, error ?: "", 0)
    }

    override fun onFailKanbanProject() {
        hideDialogLoading()
    }

    override fun showDialogLoading() {
        mActivity.showDialogLoading()
    }

    override fun hideDialogLoading() {
        mActivity.hideDialogLoading()
    }
    /**
     * A null response leaves the custom fields as they are.
     */
    override fun onSuccessCustomFieldDetail(response: ArrayList<CustomField>?) {
        response?.let {
            updateCustomField(it, null)
        }
    }
}
