package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import android.app.Activity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.os.bundleOf
import java.io.File
import java.util.Timer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.entity.RangeDateTimeEntity
import vn.com.cyretro.tms.entity.documentsign.SignRequestDocumentEntity
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.CustomFieldItemInList
import vn.com.cyretro.tms.entity.tasks.CustomFieldUpdate
import vn.com.cyretro.tms.entity.tasks.TaskApproval
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.CustomFieldAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.CustomFieldLocationViewHolder
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.PeopleRelateAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.TaskCheckListAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.TaskDetailActivityAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.TaskDetailChildTaskAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.TaskDetailFileAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.addcomments.mentionpopup.MentionAdapter

class TaskDetailFragment : BaseFragment<TaskDetailPresenter>(), ITaskDetailView {

    companion object {

        /**
         * Builds arguments under fixed keys, and each value may be null. Readers must use the same
         * key strings.
         */
        fun newBundle(id: Int?, typeActionNotification: String? = null, taskCommentID: Int? = null) = bundleOf(
            "KEY_ID" to id,
            "TYPE_NOTIFICATION" to typeActionNotification,
            "TASK_COMMENT_ID" to taskCommentID
        )

        /**
         * Values are set on fields, not put in the arguments bundle.
         */
        fun newInstance(
            isClickChildTask: Boolean = false,
            taskId: Int,
            isChildTask: Boolean = false,
            typeActionNoti: String? = null,
            callBackFragment: CallBackFragment
        ): TaskDetailFragment {
            val fragment = TaskDetailFragment()
            fragment.taskID = taskId
            fragment.callBackFragment = callBackFragment
            fragment.isChildTask = isChildTask
            fragment.typeActionNoti = typeActionNoti
            fragment.mIsClickChildTask = isClickChildTask
            return fragment
        }
    }

    var taskCommentID: Int? = null
    var rangeTime: RangeDateTimeEntity? = null
    var typeActionNoti: String? = null
    var captureImageFile: File? = null
    lateinit var fileAdapter: TaskDetailFileAdapter
    lateinit var fileCommentAdapter: TaskDetailFileAdapter
    lateinit var listConfigCustomViewForDisplay: ArrayList<CustomField>
    lateinit var timer: Timer
    lateinit var checkListAdapter: TaskCheckListAdapter
    lateinit var logAdapter: TaskDetailActivityAdapter
    lateinit var subTaskAdapter: TaskDetailChildTaskAdapter
    var isAutomationLock = false
    var isChildTask = false
    var adapterPeopleRelate: PeopleRelateAdapter? = null
    val holderCustomFieldLocationViewHolder = CustomFieldLocationViewHolder()
    lateinit var customFieldAdapter: CustomFieldAdapter
    var customFieldLocation: CustomField? = null

    /**
     * Pairs a custom field id with the list items loaded for it.
     */
    data class CustomFieldListWithListData(
        var list: ArrayList<CustomFieldItemInList>?,
        var CustomFieldId: Int,
    )

    var listCustomFieldItemInList: ArrayList<CustomFieldListWithListData>? = ArrayList<CustomFieldListWithListData>()
    var isPermissionLocation = true

    var listCustomFieldWithDataForUpdate: ArrayList<CustomFieldUpdate>? = ArrayList()

    var itemsLocationCustomField = ArrayList<CustomField>()
        private set
    private var mIsClickChildTask = false
    private var taskID = -1

    var callBackFragment: CallBackFragment? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_task_detail
    }

    var isRefresh = false

    override fun getAllByProjectFail() {
        showToastError(getString(R.string.ServiceError))
    }

    override fun updateColumnKanBanDetail(isEnable: Boolean) {
        super<ITaskDetailView>.updateColumnKanBanDetail(isEnable)
    }

    /**
     * When the task cannot be loaded, the fragment goes back.
     */
    override fun onGetTaskFail() {
        this.getMActivity().onBackPressed()
    }

    /**
     * Unlike onGetTaskFail, a detail failure closes the whole host activity.
     */
    override fun getDetailFail() {
        getMActivity().finish()
    }

    override fun getTaskFail() {
        logAdapter.hideLoading()
    }

    override fun getListMentionSuccess() {
        initListViewMention()
    }

    override fun onFailTaskArchive() {
    }

    /**
     * Tells the host whether a custom field value was changed.
     */
    interface CallBackFragment {
        fun callBackFragment(isChangeCustomFieldValue: Boolean)
    }

    lateinit var iconQuickAddTag: AppCompatImageView
    var taskLogSize = 0
    override var isHideKeyBroadWhenTouchOutSiteEditext: Boolean = false
    /**
     * The result is ignored. The launch is used only for its side effect.
     */
    val startForResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }
    val startForResultFile =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result == null || result.data == null) return@registerForActivityResult
            // Multiple picks arrive as clipData. A single pick arrives in data, which the else
            // branch handles.
            val itemUris = result.data?.clipData
            if (itemUris != null) {
                // Resolving and uploading run off the main thread, so every view call below is
                // posted to Dispatchers.Main.
                GlobalScope.launch(Dispatchers.IO) {
                    for(index in 0 until itemUris.itemCount) {
                        val currentUri =  itemUris.getItemAt(index)
                        GlobalScope.launch(Dispatchers.Main) {
                            viewBinding.root.hideKeyboard()
                            showLoading()
                        }
                        // Each item is looked up by its display name inside the files folder.
                        // Names that resolve elsewhere are skipped.
                        val fileFromGallery = resolveFileInFilesDir(getFileName(currentUri.uri))
                        if (fileFromGallery == null) {
                            continue
                        }
                        // Files over 20970000 bytes are reported through uploadFileFail and never
                        // uploaded.
                        if (fileFromGallery.length() > 20970000) {
                            GlobalScope.launch(Dispatchers.Main) {
                                uploadFileFail(fileFromGallery.name)
                            }
                            continue
                        }
                        presenter.uploadFileToS3(fileFromGallery)
                        // Loading is hidden only when the loop reaches the last index.
                        if(index == itemUris.itemCount - 1) {
                            GlobalScope.launch(Dispatchers.Main) {
                                hideLoading()
                            }
                        }
                    }
                }
            } else {
                result.data?.data?.let { itemUris ->
                    GlobalScope.launch(Dispatchers.Main) {
                        viewBinding.root.hideKeyboard()
                        showLoading()
                    }
                    GlobalScope.launch(Dispatchers.IO) {
                        val fileFromGallery = resolveFileInFilesDir(getFileName(itemUris))
                        if (fileFromGallery == null) {
                            // Name does not resolve to a file inside the app files folder
                        } else if (fileFromGallery.length() > 20970000) {
                            GlobalScope.launch(Dispatchers.Main) {
                                uploadFileFail(fileFromGallery.name)
                            }
                        } else {
                            presenter.uploadFileToS3(fileFromGallery)
                        }
                        // This runs after every outcome of the single pick, including a null or
                        // oversized file.
                        GlobalScope.launch(Dispatchers.Main) {
                            hideLoading()
                        }
                    }
                }
            }

        }

    val startForResultCameraUploadSign =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Uploads only on RESULT_OK, using the path stored in captureImageFile before the
                // camera was launched. Nothing is sent when it is null.
                captureImageFile?.path?.let { presenter.uploadPhoto(it) }
            }
        }

    lateinit var mentionAdapter: MentionAdapter

    /**
     * Returns the file only when its canonical path lies strictly inside the app files folder. A
     * name like "../x" or a sibling folder such as "files2" resolves outside and gives null. A
     * null name is turned into the text "null".
     */
    private fun resolveFileInFilesDir(fileName: String?): File? {
        val baseDir = requireContext().filesDir.canonicalFile
        val file = File(baseDir, fileName.toString()).canonicalFile
        // The added separator keeps baseDir itself and folders that merely share its prefix from
        // matching.
        return if (file.path.startsWith(baseDir.path + File.separator)) file else null
    }

    var shouldAddNewSubTask = false
    var isCreateTaskChild = false
    var memberExecutor: Member? = null
    private var taskId: Int? = null
    var isShowAllActivity = false
    var taskApproval: TaskApproval? = null
    var signRequestList: ArrayList<SignRequestDocumentEntity>? = null
    var commentSize: Int = 0
    var isChangeCustomFieldValue = false
    var isChange = false
    var currentUpdateField: CustomFieldUpdate? = null
    val startForResultFileSign =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            var fileUri = result.data?.data
            if (fileUri != null) {
                // A returned content URI is uploaded together with a context, so the presenter can
                // read it.
                fileUri?.let { presenter.uploadSignRequestFile(it, requireContext()) }
            } else {
                var uriPathHelper = URIPathHelper()
                val filePath = uriPathHelper.getPath(requireContext(), fileUri)
                filePath?.let { presenter.uploadSignRequestFile(it) }
            }
        }
}
