package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationSettingsRequest
import java.io.File
import java.util.Timer
import java.util.TimerTask
import unnamed.CollectionUtils
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.dialog.chooseimages.ChooseImageDialogFragment
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerView
import vn.com.cyretro.tms.entity.RangeDateTimeEntity
import vn.com.cyretro.tms.entity.documentsign.SignRequestDocumentEntity
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.taskremind.TaskRemindParam
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.CustomFieldUpdate
import vn.com.cyretro.tms.entity.tasks.TaskActivityLogEntity
import vn.com.cyretro.tms.entity.tasks.TaskApproval
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.uploadfile.DataUploadFileEntity
import vn.com.cyretro.tms.entity.uploadfile.SaveFileObject
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.viewcontroller.main.dialogs.TaskDetailDialog
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.CommentVH
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.CustomFieldAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.CustomFieldLocationViewHolder
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.PeopleRelateAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.TaskCheckListAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.TaskDetailActivityAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.TaskDetailChildTaskAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.TaskDetailFileAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.addcomments.mentionpopup.MentionAdapter
import vn.com.cyretro.tms.viewcontroller.viewimagefulls.dialogs.DialogFileAction

class TaskDetailFragment : BaseFragment<TaskDetailPresenter>(), ITaskDetailView {
    //tasks
    internal var detailDialog: TaskDetailDialog? = null
    private var mIsClickChildTask: Boolean = false

    /**
     * Must be assigned before checklistListener.onUpdate first runs.
     */
    lateinit var timer: Timer

    private var rangeTime: RangeDateTimeEntity? = null

    internal var commentId: Int = 0

    internal var signRequestList: ArrayList<SignRequestDocumentEntity>? = null

    //số lượng comment điện thoại đang có
    internal var commentSize = 0
    internal var isAttachComment = false
    internal var listAttachEditSave: ArrayList<SaveFileObject>? = null
    internal var dirPath: String? = null
    internal var attachments: String? = null
    internal var delayReason: String? = null
    private lateinit var dialogDelete: DialogFileAction


    var isChange = false
    private var isCreateTaskChild = false
    private var isRefresh = false

    //taskId đang thao tác
    var taskId: Int? = null
    internal var taskID = -1
    var typeActionNoti: String? = null
    private var taskCommentID: Int? = null // id comment from noti

    private var taskOriginal: TaskDetailEntity? = null

    //Sub task được chọn
    internal var subTaskSelected: TaskDetailEntity? = null

    //View checklist Layout
    lateinit var checkListAdapter: TaskCheckListAdapter

    //View Sub Task
    lateinit var subTaskAdapter: TaskDetailChildTaskAdapter
    private var shouldAddNewSubTask = false

    //View Log
    lateinit var logAdapter: TaskDetailActivityAdapter
    private lateinit var rvLog: ExtRecyclerView<TaskActivityLogEntity, CommentVH>

    //View file list edit
    internal var listAttachEdit: ArrayList<FileModel>? = null
    lateinit var fileAdapter: TaskDetailFileAdapter

    //view comment
    lateinit var mentionAdapter: MentionAdapter

    lateinit var iconQuickAddTag: AppCompatImageView

    //view file comment
    lateinit var fileCommentAdapter: TaskDetailFileAdapter

    lateinit var customFieldAdapter: CustomFieldAdapter
    lateinit var listConfigCustomViewForDisplay: ArrayList<CustomField>

    //Task approval
    private var taskApproval: TaskApproval? = null

    private var isChildTask = false
    private var parentComment: TaskActivityLogEntity? = null

    //thực hiện việc comment
    private var isSendComment = false

    //cache id->commet lưu vào máy
    var isHaveCacheComment = false

    //người đang đăng nhập
    private val userLogin: User = MISACommon.getCacheUser()

    //thao tac size, so luong du lieu cu
    private var taskLogSize = 0

    //số lượng task activit đc load
    private var taskLogByTask = 5

    // có hiển thị tất cả các thao tác của task
    private var isShowAllActivity = false

    //số lượng comment load trước
    var loadComment = 5

    //taif anh chup tu  camera
    private var captureImageFile: File? = null
    /**
     * Kept beside captureImageFile for camera captures.
     */
    private var cameraCount = 0

    //Danh sách người mention
    internal var listMention: ArrayList<Member> = arrayListOf()

    //Sóc lại danh sách người được mention cần loại
    internal var listMentionTemp: ArrayList<Member> = arrayListOf()

    //người đc assignee
    private var memberExecutor: Member? = null

    private var isAutomationLock: Boolean = false

    private var comment: String? = null
    private var isPermissionLocation = true
    private var customFieldLocation: CustomField? = null

    private val holderCustomFieldLocationViewHolder = CustomFieldLocationViewHolder()

    private var listCustomFieldItemInList: ArrayList<CustomFieldListWithListData>? = arrayListOf()

    private var fusedLocationClient: FusedLocationProviderClient? = null
    private var mLocationRequest: LocationRequest? = null
    private var builder: LocationSettingsRequest.Builder? = null
    private var mlocationCallback: LocationCallback? = null

    /**
     * These values live on the class, so they are shared by every instance of this fragment and
     * outlive any single one.
     */
    companion object {
        /**
         * Shared across instances, so a flag set by one task screen is still set when the next one
         * opens.
         */
        private var mIsShowToastDoNotAllowEditing = false
        private var mTaskRemindSetting: TaskRemindParam? = null
        internal var mCropImageEnableFromCamera = true
        private var mChooseImageDialogFragment: ChooseImageDialogFragment? = null
        const val REQUEST_CODE_LOCATION = 123
        const val TYPE_NOTIFICATION = "TYPE_NOTIFICATION"
        const val KEY_ID = "KEY_ID"
        const val TASK_COMMENT_ID = "TASK_COMMENT_ID"
        const val REQUEST_CHECK_SETTINGS = 102
        const val COMMENT_ALL_ID = "00000000-0000-0000-0000-000000000000"
        const val ALL_MEMBER_TAG = "@All"
    }

    private var adapterLocationCustomField: MultiTypeAdapter = MultiTypeAdapter()

    private var adapterPeopleRelate: PeopleRelateAdapter? = null
    private var isHideKeyBroadWhenTouchOutSiteEditext = false
    private var isChangeCustomFieldValue: Boolean = false
    private var currentUpdateField: CustomFieldUpdate? = null
    private var listCustomFieldWithDataForUpdate: ArrayList<CustomFieldUpdate>? = arrayListOf()
    private var itemsLocationCustomField: ArrayList<CustomField> = arrayListOf()


    private var callBackFragment: CallBackFragment? = null

    interface CallBackFragment {
        fun callBackFragment(isChangeCustomFieldValue: Boolean)
    }

    /**
     * Records the edited range in beforeTextChanged so afterTextChanged can drop or shift the
     * mention ranges kept in listMentionTemp.
     */
    private val textWC = object : TextWatcher {
        var deleteCount = 0
        var insertCount = 0
        var startChangePosition = -1
        var endChangePosition = -1

        override fun afterTextChanged(s: Editable?) {
            try {
                // Detached while this method runs and re-attached at its end, so text changes made
                // during the update do not call back into this watcher.
                requireView().findViewById<EditText>(R.id.edComment).removeTextChangedListener(this)
                enableWriteComment(requireView().findViewById<EditText>(R.id.edComment).text.toString().trim().isNotEmpty())
                val edStart = requireView().findViewById<EditText>(R.id.edComment).selectionStart
                //clear các @  xóa
                if (listMentionTemp.isNotEmpty()) {
                    when {
                        // On deletion, a mention is dropped when the removed range starts inside
                        // it or ends after its first character. For example, a mention at 3..8
                        // with 2 characters deleted from 6 (start 6, end 8) is dropped.
                        deleteCount > 0 -> {
                            CollectionUtils.removeAll(listMentionTemp) {
                                (it.startPosition <= startChangePosition && startChangePosition <= it.endPosition)
                                        || ((it.startPosition + 1) <= endChangePosition && endChangePosition <= it.endPosition)
                            }
                        }

                        // On insertion, a mention is dropped only when typing lands after its
                        // first character. Inserting exactly at startPosition keeps the mention,
                        // and the shift below moves it.
                        insertCount > 0 -> {
                            CollectionUtils.removeAll(listMentionTemp) {
                                (it.startPosition + 1) <= startChangePosition && startChangePosition <= it.endPosition
                            }
                        }
                    }
                    //chuyển các vị trí sau đâu đó
                    listMentionTemp.forEach {
                        // Only mentions starting after the edit point move, by the net length
                        // change. For example, inserting 3 characters while replacing 1 moves them
                        // by +2. Only startPosition is adjusted here.
                        if (it.startPosition > startChangePosition) {
                            it.startPosition += (insertCount - deleteCount)
                        }
                    }
                }
                // The popup is filtered only while currentWordStartWithKey is non-empty and there
                // are candidates. Otherwise it is hidden.
                if (currentWordStartWithKey.isNotEmpty() && listMention.size > 0) {
                    // Every "@" is stripped, so a bare "@" leaves empty search text and the full
                    // candidate list is shown.
                    var textSearch = currentWordStartWithKey.replace(Regex("@"), "")
                    if (textSearch.isNotEmpty()) {
                        val listSearch = arrayListOf<Member>()
                        listMention.forEach {
                            // Members already mentioned in this comment are excluded, matched by
                            // userID.
                            val isExistTemp = listMentionTemp.count { temp ->
                                temp.userID == it.userID
                            } == 0
                            // Case-insensitive match on the raw fullName, or on the
                            // accent-stripped fullName or email. textSearch itself is not
                            // accent-stripped, so accented input can match only the raw fullName.
                            val isOk = isExistTemp && ((it.fullName?.contains(textSearch, ignoreCase = true) == true) || (MISACommon.stripAcents(
                                it.fullName
                            )
                                ?.contains(textSearch, ignoreCase = true) == true) || (MISACommon.stripAcents(
                                it.email
                            )
                                ?.contains(textSearch, ignoreCase = true) == true))
                            if (isOk) {
                                listSearch.add(it)
                            }
                        }
                        mentionAdapter.setItems(listSearch)
                    } else {
                        mentionAdapter.setItems(listMention)
                    }

                    requireView().findViewById<RecyclerView>(R.id.rvMention).visibility = View.VISIBLE

                    // Shown first, then hidden again when the filtered list is empty, so an empty
                    // popup never stays visible.
                    if (mentionAdapter.itemCount <= 0) {
                        requireView().findViewById<RecyclerView>(R.id.rvMention).visibility = View.GONE
                    } else {
                        // Posted to the view's message queue so the refresh runs after the current
                        // layout pass, not during it.
                        requireView().findViewById<RecyclerView>(R.id.rvMention).post {
                            mentionAdapter.notifyItemChanged(0)
                        }
                    }
                } else {
                    requireView().findViewById<RecyclerView>(R.id.rvMention).visibility = View.GONE
                }
                requireView().findViewById<EditText>(R.id.edComment).addTextChangedListener(this)
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // count is the number of characters being replaced from start, and after is the length
            // of the new text, so endChangePosition is the exclusive end of the removed range.
            deleteCount = count
            insertCount = after
            startChangePosition = start
            endChangePosition = start + count
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }
    }

    override val layoutId: Int = R.layout.fragment_task_detail

    private var commentFocusChangeListener: View.OnFocusChangeListener =
        View.OnFocusChangeListener { view, hasFocus ->
            onCommentFocusChange(view, hasFocus)
        }

    // Debounces checklist changes: each update restarts a one second timer
    private var checklistListener: TaskCheckListAdapter.ItemListener = object : TaskCheckListAdapter.ItemListener {
        // timer must already be assigned before the first update, or reading the lateinit throws.
        // Each update cancels the pending run, so only the last change within one second triggers
        // a reload.
        override fun onUpdate() {
            timer.cancel()
            // A cancelled Timer cannot schedule again, so a fresh one is needed each time.
            timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    // Runs on the Timer's background thread, not the main thread.
                    getTaskDetail(false)
                }
            }, 1000L)
        }
    }

    /**
     * registerForActivityResult must be called before the fragment is created, which is why these
     * launchers are field initializers rather than being set up later.
     */
    private val startForResultCameraUploadSign: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onStartForResultCameraUploadSign(result)
        }

    private val startForResultFileSign: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onStartForResultFileSign(result)
        }

    private val startForResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onStartForResult(result)
        }

    private val startForResultFile: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onStartForResultFile(result)
        }

    private var listAttachCommentAdd: ArrayList<DataUploadFileEntity> = arrayListOf()

    internal fun actionProcessTask() {
        try {
            // Two checks gate the dialog in order: general edit permission on the task detail
            // first, then the ProcessTask permission. The dialog opens only if both pass.
            TaskBusiness.getHasEditPermissionDetail(mPresenter.taskDetail, mActivity) {
                checkPermissionTask(TaskPermissionEnum.ProcessTask) {
                    showProcessTaskDialog()
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    internal fun addRelate() {
        // Uses the EditPeopleInvolved permission on the current task detail. Without it, only an
        // error toast is shown.
        if (MISACommon.hasTaskPermissionV2(
                mPresenter.taskDetail,
                TaskPermissionEnum.EditPeopleInvolved,
                context
            )
        ) {
            // Cleared before choosing people, so no sub task stays selected when
            // selectRelatePeople runs.
            subTaskSelected = null
            selectRelatePeople()
        } else {
            showToastError(getString(R.string.error_no_permission_for_task))
        }
    }

}
