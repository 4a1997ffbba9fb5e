/*
 * Drives the detail screen of one task: TaskDetailPresenter (mPresenter) loads and holds the
 * TaskDetailEntity, and its ITaskDetailView callbacks make this fragment redraw each section, such
 * as approvals, sub-tasks, attachments, tags, checklist and custom fields. Most edits pass a
 * permission check, after which an action object or lambda asks the presenter to save; success
 * callbacks set isChange and often reload the task. A comment composer with @-mentions, replies
 * and attachments shares the rvLog list, which pages either activity entries or comments according
 * to isShowAllActivity. EventBus events from screens opened here feed changes back. initView must
 * run first, since it reads arguments, starts the load and builds the adapters.
 */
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
import android.content.IntentSender
import android.os.Handler
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.android.flexbox.FlexboxLayout
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.joda.time.DateTime
import vn.com.cyretro.tms.entity.kanban.KanbansItem
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.tasks.TaskTagEntity
import vn.com.cyretro.tms.entity.tasks.TaskValueEntity
import vn.com.cyretro.tms.entity.tasks.UpdateCustomFieldParam
import vn.com.cyretro.tms.extension.toJson
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.ItemTagTaskDetail
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import java.net.URLConnection
import vn.com.cyretro.tms.customview.dialog.DialogConfimrMessage
import vn.com.cyretro.tms.entity.enums.FileMimeTypeEnum
import vn.com.cyretro.tms.entity.enums.TaskStatusEnum
import vn.com.cyretro.tms.entity.tasks.AssigneeUpdateParam
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ChooseProjectKanbanDialog
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ImplementAndRelateDialog
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.list.bottomsheet.EActionProcessAllTask
import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.view.View.GONE
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import java.util.Locale
import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.customview.TagEditTextSpan
import vn.com.cyretro.tms.viewcontroller.main.dialogs.SelectEmployeeDialog
import vn.com.cyretro.tms.viewcontroller.viewimagefulls.ViewImageFullActivity
import android.view.KeyEvent
import kotlinx.android.synthetic.main.fragment_task_detail.*
import vn.com.cyretro.tms.extension.onClick
import android.view.inputmethod.EditorInfo
import vn.com.cyretro.tms.entity.enums.ProjectPermissionEnum
import vn.com.cyretro.tms.entity.tasks.TaskChecklistEntity
import android.content.Intent.ACTION_VIEW
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
import android.net.Uri
import androidx.recyclerview.widget.ItemTouchHelper
import vn.com.cyretro.tms.entity.enums.SubTaskActionEnum
import vn.com.cyretro.tms.entity.tasks.TokenDownloadPublicMultipleParam
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.SwipeAndDragHelper
import vn.com.cyretro.tms.viewcontroller.main.dialogs.DialogCommentAction
import vn.com.cyretro.tms.viewcontroller.main.tasks.assigntome.adapters.BottomDecoration
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.historycomment.HistoryCommentBottomSheet
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.reactionbottomsheet.ReactionBottomSheet
import android.app.Activity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.GsonBuilder
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.entity.enums.EnumCustomFieldDataType
import vn.com.cyretro.tms.entity.files.EFileType
import vn.com.cyretro.tms.entity.tasks.ETaskApprovalStatus
import vn.com.cyretro.tms.extension.toDate
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.viewcontroller.main.dialogs.choosetime.ChooseTimeFragment
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.uploaddocument.UploadSignDocumentFragment
import androidx.appcompat.widget.AppCompatTextView
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.customview.dialog.DialogMessage
import vn.com.cyretro.tms.customview.dialog.DialogMessage.OnClickAccept
import vn.com.cyretro.tms.entity.tasks.TaskApprovalRequest
import vn.com.cyretro.tms.entity.tasks.TaskApprovalUser
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.clone.CloneTaskFragment
import androidx.core.text.HtmlCompat
import vn.com.cyretro.tms.entity.enums.EnumEnableCropImage
import vn.com.cyretro.tms.entity.enums.FileUpLoadEnum
import vn.com.cyretro.tms.entity.tasks.RemindTask
import vn.com.cyretro.tms.entity.tasks.TaskArchiveEnum
import vn.com.cyretro.tms.entity.tasks.TaskArchiveParam
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.document.DialogFileUpload
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.list.ApprovalListFragment
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.addandedit.ApprovalAddAndEditFragment
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask.TaskRemindFragment
import com.chinalwb.are.android.inner.Html
import de.greenrobot.event.EventBus
import vn.com.cyretro.tms.entity.tasks.CommentEntity
import vn.com.cyretro.tms.entity.tasks.ListDataRelatedCRM
import vn.com.cyretro.tms.entity.tasks.TagUser
import vn.com.cyretro.tms.eventbus.TaskDetailAddCommentEvent
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.CRMDelegate
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.CRMUtils
import android.annotation.SuppressLint
import androidx.constraintlayout.widget.ConstraintLayout
import vn.com.cyretro.tms.entity.tasks.EIsApprovalFinish
import android.graphics.PorterDuff
import com.bumptech.glide.Glide
import vn.com.cyretro.tms.entity.enums.TaskImportanceEnum
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.detail.ApprovalDetailFragment
import android.provider.MediaStore
import vn.com.cyretro.tms.common.CommonEnums
import vn.com.cyretro.tms.customview.bottomsheet.BottomSheetUpload
import vn.com.cyretro.tms.customview.bottomsheet.BottomsheetItem
import vn.com.cyretro.tms.extension.setupViewRecycler
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.selectdocument.SelectSignDocumentFragment
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.tags.AddTagFragment
import vn.com.cyretro.tms.entity.UpdateMultiTaskParam
import vn.com.cyretro.tms.entity.tasks.Assigner
import vn.com.cyretro.tms.entity.tasks.CustomFieldItemInList
import vn.com.cyretro.tms.entity.tasks.UpdateMultipleDueDateParam
import vn.com.cyretro.tms.viewcontroller.main.dialogs.DialogChooseAssigner
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ESelectDateType
import vn.com.cyretro.tms.viewcontroller.main.dialogs.FormDateDialog
import vn.com.cyretro.tms.viewcontroller.main.tasks.dialog.reasondelaytime.ReasonDelayDialog
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import java.util.UUID
import vn.com.cyretro.tms.common.FileUtility
import vn.com.cyretro.tms.customview.MisaToast
import vn.com.cyretro.tms.entity.enums.EnumCropByTypeScreen
import vn.com.cyretro.tms.entity.enums.EnumImageCropScreen
import vn.com.cyretro.tms.entity.enums.FileActionEnum
import vn.com.cyretro.tms.entity.forwardapproval.UnForwardApprovalParam
import vn.com.cyretro.tms.service.ServiceRetrofit
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.cropimage.CropImageFragment
import androidx.fragment.app.Fragment
import de.greenrobot.event.Subscribe
import vn.com.cyretro.tms.entity.documentsign.EventBack
import vn.com.cyretro.tms.entity.documentsign.EventCreateSignRequest
import vn.com.cyretro.tms.entity.documentsign.EventSelectUpload
import vn.com.cyretro.tms.entity.taskremind.TaskRemindEvent
import vn.com.cyretro.tms.entity.tasks.TemplateProjectEntity
import vn.com.cyretro.tms.eventbus.TaskDeleteEvent
import vn.com.cyretro.tms.eventbus.TaskMarkEvent
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.cropimage.takepicture.ConfirmCropImagePreviewFragment
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.template.TemplateFragment
import androidx.core.widget.NestedScrollView
import vn.com.cyretro.tms.entity.EStatusArchive
import vn.com.cyretro.tms.eventbus.TaskDetailGetSuccessEvent
import android.view.WindowManager
import vn.com.cyretro.tms.eventbus.TaskDetailAddDescriptionEvent
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.decorations.HorizSpaceLayoutDecorationForFileList
import android.content.pm.ActivityInfo
import android.os.Bundle
import vn.com.cyretro.tms.customview.AudioPlayerView
import vn.com.cyretro.tms.entity.enums.TaskLogActionEnum
import vn.com.cyretro.tms.eventbus.CloneTaskEvent
import vn.com.cyretro.tms.eventbus.DeleteAttachFileEvent
import vn.com.cyretro.tms.eventbus.ReloadTaskEvent
import vn.com.cyretro.tms.eventbus.TaskApprovalSaveEvent
import vn.com.cyretro.tms.eventbus.TaskDetailEditNameEvent
import vn.com.cyretro.tms.eventbus.TaskDetailUpdateEvent
import vn.com.cyretro.tms.utils.keyboard.KeyboardVisibilityEvent
import vn.com.cyretro.tms.customview.dialog.DialogMessageAlertLicense
import vn.com.cyretro.tms.entity.enums.DepartmentPermissionEnum
import vn.com.cyretro.tms.entity.license.ResponseLicenseEntity
import vn.com.cyretro.tms.eventbus.AddTagEvent
import vn.com.cyretro.tms.eventbus.EventTakePictureAgain
import vn.com.cyretro.tms.eventbus.TaskApprovalUpdateEvent
import vn.com.cyretro.tms.eventbus.EvenCropImageSuccess
import vn.com.cyretro.tms.eventbus.UpdateProportionSuccessEvent
import vn.com.cyretro.tms.eventbus.EvenTakePictureDontCrop
import vn.com.cyretro.tms.eventbus.EventCheckShowNPS
import androidx.core.os.bundleOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

class TaskDetailFragment : BaseFragment<TaskDetailPresenter>(), ITaskDetailView {
    //tasks
    var detailDialog: TaskDetailDialog? = null
    /**
     * When true, tapping the parent task name goes back to the previous screen instead of opening
     * the parent task; newInstance sets it.
     */
    private var mIsClickChildTask: Boolean = false

    /**
     * Debounce timer for checklist edits. initView creates the first one, checklistListener
     * cancels and replaces it on each change, and onDestroy cancels it if one was ever created.
     */
    lateinit var timer: Timer

    /**
     * Date range last picked in the sub-task due date dialog; showChooseDueDateForSubTask stores
     * it before building the bulk update.
     */
    var rangeTime: RangeDateTimeEntity? = null

    /**
     * Id of the comment being edited. Zero means the composer writes a new comment, so
     * setCommentEvent sends state 1 with the current user; a non-zero id sends an edit carrying
     * this id and the attachments. clearDataComment and onComment set it back to zero.
     */
    var commentId: Int = 0

    /**
     * Sign request history, fetched in getDetailSuccess only when the user may request signing;
     * whether it is non-empty is passed to the more-actions dialog.
     */
    var signRequestList: ArrayList<SignRequestDocumentEntity>? = null

    //số lượng comment điện thoại đang có
    var commentSize = 0
    /**
     * Chooses where picked or captured files go: true uploads them as comment attachments shown in
     * rvFileComment, false adds them to the task's documents. openGallery sets it, and the picker
     * and upload paths read it.
     */
    var isAttachComment = false
    /**
     * Attachments of a comment being edited. Removing one from the comment file list marks its
     * entry state 3; the list goes to saveListFileComment after the comment is saved, and
     * clearListAttachComment empties it again.
     */
    var listAttachEditSave: ArrayList<SaveFileObject>? = null
    /**
     * External folder set in initView. Local copies are looked up here by fileId, and downloads
     * are written here.
     */
    var dirPath: String? = null
    /**
     * Attachment JSON of the comment being edited; copied onto the outgoing CommentEntity when
     * commentId is non-zero.
     */
    var attachments: String? = null
    internal var delayReason: String? = null
    /**
     * Attachment action dialog last opened by showMoreActionForAttachItem; its consumer dismisses
     * it before opening the delete confirmation or the crop screen.
     */
    private lateinit var dialogDelete: DialogFileAction


    /**
     * Set after saves and reloads succeed; onDestroy posts TaskDetailUpdateEvent when it is true
     * so other screens can refresh.
     */
    var isChange = false
    /**
     * Set after a sub-task is saved. The next getDetailSuccess then skips setCommentEvent and the
     * full adapter refresh and resets the flag; onTaskDetailUpdateEvent also skips hiding the
     * keyboard while it is set.
     */
    var isCreateTaskChild = false
    /**
     * Set by swipe refresh and by the proportion update event. While it is true, getDetailSuccess
     * does not start the first-page comment load or the mention load.
     */
    var isRefresh = false

    //taskId đang thao tác
    var taskId: Int? = null
    /**
     * Id of the shown task. -1 means no id was given, and getBundleData then shows an error and
     * finishes the activity. Sub-task screens built by newInstance get it set directly.
     */
    var taskID = -1
    /**
     * Notification type that opened the screen; fromNotification compares it without regard to
     * case to pick the section to highlight.
     */
    var typeActionNoti: String? = null
    /**
     * When it is neither null nor 0, the first load fetches that comment's thread instead of the
     * first comment page, and getLogSuccess highlights the matching entry.
     */
    var taskCommentID: Int? = null // id comment from noti

    /**
     * Detail captured the first time processCloneTask runs; later clones keep that first value.
     */
    private var taskOriginal: TaskDetailEntity? = null

    //Sub task được chọn
    var subTaskSelected: TaskDetailEntity? = null

    //View checklist Layout
    lateinit var checkListAdapter: TaskCheckListAdapter

    //View Sub Task
    lateinit var subTaskAdapter: TaskDetailChildTaskAdapter
    /**
     * Set when the keyboard's done action fires in a sub-task row; onSaveTaskSuccess then appends
     * a fresh empty row, focuses it and clears the flag.
     */
    var shouldAddNewSubTask = false

    //View Log
    lateinit var logAdapter: TaskDetailActivityAdapter
    /**
     * Activity or comment list found in initView and built in initRecyclerView. It holds root
     * entries only; replies live in each root's listParentComment.
     */
    private lateinit var rvLog: ExtRecyclerView<TaskActivityLogEntity, CommentVH>

    //View file list edit
    var listAttachEdit: ArrayList<FileModel>? = null
    /**
     * Task attachments shown horizontally in rvBackground; the more button of an item opens
     * showMoreActionForAttachItem.
     */
    lateinit var fileAdapter: TaskDetailFileAdapter

    //view comment
    lateinit var mentionAdapter: MentionAdapter

    /**
     * Plus icon placed after the last tag in flTag; createAddTag builds it once and setViewTag
     * re-adds it after clearing the layout.
     */
    lateinit var iconQuickAddTag: AppCompatImageView

    //view file comment
    lateinit var fileCommentAdapter: TaskDetailFileAdapter

    /**
     * Adapter for the non-location custom fields; its edit permission is computed again in
     * getDetailSuccess.
     */
    lateinit var customFieldAdapter: CustomFieldAdapter
    /**
     * Custom fields on display. initRcvCustomField hands this same list object to
     * customFieldAdapter, so updateCustomField clears and refills it in place rather than
     * assigning a new list.
     */
    lateinit var listConfigCustomViewForDisplay: ArrayList<CustomField>

    //Task approval
    var taskApproval: TaskApproval? = null

    /**
     * True for a sub-task screen built with newInstance; initView then skips getBundleData and
     * keeps the taskID set there.
     */
    var isChildTask = false
    /**
     * Comment being replied to. setCommentEvent sends its parentCommentID, or its own id when it
     * is a root, as the parent of the new comment.
     */
    var parentComment: TaskActivityLogEntity? = null

    //thực hiện việc comment
    private var isSendComment = false

    //cache id->commet lưu vào máy
    var isHaveCacheComment = false

    //người đang đăng nhập
    private val userLogin: User = MISACommon.getCacheUser()

    //thao tac size, so luong du lieu cu
    var taskLogSize = 0

    //số lượng task activit đc load
    private var taskLogByTask = 5

    // có hiển thị tất cả các thao tác của task
    @set:JvmName("assignShowAllActivity")
    var isShowAllActivity = false

    //số lượng comment load trước
    var loadComment = 5

    //taif anh chup tu  camera
    var captureImageFile: File? = null
    /**
     * Incremented for each camera photo returned to the result handlers.
     */
    private var cameraCount = 0

    //Danh sách người mention
    var listMention: ArrayList<Member> = arrayListOf()

    //Sóc lại danh sách người được mention cần loại
    var listMentionTemp: ArrayList<Member> = arrayListOf()

    //người đc assignee
    var memberExecutor: Member? = null

    /**
     * Automation lock flag computed in onSuccessGetAutomationLockSetting; false unless the user
     * lacks every listed project and department permission.
     */
    var isAutomationLock: Boolean = false

    /**
     * Text of the comment being edited, or null for a new one. closeViewComment keeps a draft only
     * when this is null, and setCommentEvent loads it into the editor and rebuilds its mentions.
     */
    var comment: String? = null
    /**
     * False once the location permission or location settings had to be requested; onResume then
     * retries the pending location field when both location permissions are granted.
     */
    var isPermissionLocation = true
    /**
     * Location custom field waiting for a reading; retried after the permission or settings prompt
     * returns, and set to null after a reading is stored.
     */
    var customFieldLocation: CustomField? = null

    /**
     * Single view holder registered on adapterLocationCustomField; its consumer starts a location
     * reading for the tapped field.
     */
    val holderCustomFieldLocationViewHolder = CustomFieldLocationViewHolder()

    /**
     * Cleared at the start of every custom field load in updateCustomField.
     */
    var listCustomFieldItemInList: ArrayList<CustomFieldListWithListData>? = arrayListOf()

    /**
     * Recreated on each location tap in checkLocation; stopLocationUpdates removes the callback
     * from whichever client is current.
     */
    private var fusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Built by createLocationRequest; startLocationUpdates returns without requesting updates when
     * it is null.
     */
    private var mLocationRequest: LocationRequest? = null
    /**
     * Kept so that a declined settings prompt can be raised again from onActivityResult.
     */
    private var builder: LocationSettingsRequest.Builder? = null
    /**
     * Receives readings; the first reading unregisters it before storing the value.
     */
    private var mlocationCallback: LocationCallback? = null

    /**
     * Companion values are shared by every instance of this fragment, so a flag set on one task
     * screen is still seen by the next one opened.
     */
    companion object {
        /**
         * Lets the "do not allow editing" toast from the sub-task checks appear once;
         * getByIDAsyncDetailV2Success sets it back to false.
         */
        var mIsShowToastDoNotAllowEditing = false
        /**
         * Latest reminder setting from getByIDAsyncDetailV2Success, handed to the more-actions
         * dialog and to the reminder screen.
         */
        var mTaskRemindSetting: TaskRemindParam? = null
        /**
         * When true, a camera photo opens the crop preview screen before upload instead of
         * uploading directly.
         */
        var mCropImageEnableFromCamera = true
        /**
         * Image picker currently shown; kept so that a crop finished from the gallery can dismiss
         * it.
         */
        private var mChooseImageDialogFragment: ChooseImageDialogFragment? = null
        /**
         * Request code of the location permission prompt, matched in onRequestPermissionsResult.
         */
        const val REQUEST_CODE_LOCATION = 123
        /**
         * Argument keys written by newBundle and read back by getBundleData.
         */
        const val TYPE_NOTIFICATION = "TYPE_NOTIFICATION"
        const val KEY_ID = "KEY_ID"
        const val TASK_COMMENT_ID = "TASK_COMMENT_ID"
        /**
         * Request code of the location settings resolution, handled in onActivityResult.
         */
        const val REQUEST_CHECK_SETTINGS = 102
        const val COMMENT_ALL_ID = "00000000-0000-0000-0000-000000000000"
        /**
         * Tag text of that all-members mention.
         */
        const val ALL_MEMBER_TAG = "@All"

        /**
         * Arguments for a task opened from a list or a notification; the keys match getBundleData,
         * and an absent comment id is read back as 0.
         */
        fun newBundle(id: Int?, typeActionNotification: String? = null, taskCommentID: Int? = null) = bundleOf(
            "KEY_ID" to id,
            "TYPE_NOTIFICATION" to typeActionNotification,
            "TASK_COMMENT_ID" to taskCommentID
        )

        /**
         * Builds a screen for a task id without arguments: values are set on fields directly, and
         * isChildTask true stops initView from overwriting taskID through getBundleData.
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

    /**
     * Adapter for location-type custom fields; its items are itemsLocationCustomField.
     */
    var adapterLocationCustomField: MultiTypeAdapter = MultiTypeAdapter()

    /**
     * People-involved avatars; stays null if the fragment had no context when
     * initRecyclerViewPeopleRelate ran.
     */
    var adapterPeopleRelate: PeopleRelateAdapter? = null
    /**
     * Set once any custom field value is posted; reported through callBackFragment when the screen
     * closes or the task is deleted.
     */
    var isChangeCustomFieldValue: Boolean = false
    /**
     * Last field sent by postCustomField; onSuccessUpdateField reads its type to decide whether to
     * reload the task.
     */
    var currentUpdateField: CustomFieldUpdate? = null
    /**
     * Every stored custom field value of the task. Each update serializes the whole list to JSON,
     * so entries the edit did not touch are sent again unchanged.
     */
    var listCustomFieldWithDataForUpdate: ArrayList<CustomFieldUpdate>? = arrayListOf()
    /**
     * Location-type subset of the displayed fields, rebuilt at the end of updateCustomField; the
     * same list object is the location adapter's items.
     */
    var itemsLocationCustomField: ArrayList<CustomField> = arrayListOf()


    /**
     * Receiver told whether custom field values changed, when the screen closes or the task is
     * deleted.
     */
    var callBackFragment: CallBackFragment? = null

    /**
     * Implemented by the screen that opens this one through newInstance.
     */
    interface CallBackFragment {
        fun callBackFragment(isChangeCustomFieldValue: Boolean)
    }

    /**
     * Keeps listMentionTemp aligned with the comment text and drives the mention popup.
     * beforeTextChanged records the change; afterTextChanged drops mentions the change broke,
     * shifts those after it and filters candidates by the word after the last "@".
     */
    private val textWC = object : TextWatcher {
        // Characters removed by the current change, from beforeTextChanged's count; insertCount
        // holds the characters added.
        var deleteCount = 0
        var insertCount = 0
        // Start of the changed range; -1 before the first change and after checkReplyComment
        // resets the watcher.
        var startChangePosition = -1
        // Start plus removed count, so a pure insertion has equal start and end.
        var endChangePosition = -1

        // Runs after each edit of the comment box.
        override fun afterTextChanged(s: Editable?) {
            try {
                // Detached while this method works and re-attached at its end, so text changes
                // made meanwhile do not re-enter it.
                requireView().findViewById<EditText>(R.id.edComment).removeTextChangedListener(this)
                // Send is enabled only when the text has characters other than spaces.
                enableWriteComment(requireView().findViewById<EditText>(R.id.edComment).text.toString().trim().isNotEmpty())
                val edStart = requireView().findViewById<EditText>(R.id.edComment).selectionStart
                //clear các @  xóa
                if (listMentionTemp.isNotEmpty()) {
                    when {
                        // A deletion drops a mention when the removed range starts inside it, or
                        // ends after its first character and within it. For a mention spanning 4
                        // to 10, deleting one character at 6 gives start 6 and end 7, so the
                        // mention is dropped.
                        deleteCount > 0 -> {
                            CollectionUtils.removeAll(listMentionTemp) {
                                (it.startPosition <= startChangePosition && startChangePosition <= it.endPosition)
                                        || ((it.startPosition + 1) <= endChangePosition && endChangePosition <= it.endPosition)
                            }
                        }

                        // An insertion drops a mention when the text goes in after its first
                        // character and up to its end; inserting exactly at its start keeps it.
                        insertCount > 0 -> {
                            CollectionUtils.removeAll(listMentionTemp) {
                                (it.startPosition + 1) <= startChangePosition && startChangePosition <= it.endPosition
                            }
                        }
                    }
                    //chuyển các vị trí sau đâu đó
                    listMentionTemp.forEach {
                        // Mentions starting after the change move by the net length change. With a
                        // mention starting at 4, typing one character at 2 moves it to 5; deleting
                        // one character at 2 moves it to 3.
                        if (it.startPosition > startChangePosition) {
                            it.startPosition += (insertCount - deleteCount)
                        }
                    }
                }
                // The popup shows only while the cursor follows an "@" and there are mention
                // candidates.
                if (getCurrentWordStartWithKey().isNotEmpty() && listMention.size > 0) {
                    // Search text is the word after the "@", for example "an" for "@an".
                    var textSearch = getCurrentWordStartWithKey().replace(Regex("@"), "")
                    if (textSearch.isNotEmpty()) {
                        val listSearch = arrayListOf<Member>()
                        listMention.forEach {
                            // Members already mentioned in the text are left out of the results.
                            val isExistTemp = listMentionTemp.count { temp ->
                                temp.userID == it.userID
                            } == 0
                            // A member matches when the search text appears, ignoring case, in the
                            // full name, the accent-stripped full name or the accent-stripped
                            // email.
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

                    // Shown first, then hidden again when nothing matched.
                    requireView().findViewById<RecyclerView>(R.id.rvMention).visibility = View.VISIBLE

                    if (mentionAdapter.itemCount <= 0) {
                        requireView().findViewById<RecyclerView>(R.id.rvMention).visibility = View.GONE
                    } else {
                        // The first row is refreshed in a posted task, after the list has been
                        // made visible.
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

        // Captures the change before it is applied. Replacing three characters at 5 with one gives
        // deleteCount 3, insertCount 1, start 5 and end 8; afterTextChanged treats it as a
        // deletion because deleteCount is checked first.
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            deleteCount = count
            insertCount = after
            startChangePosition = start
            endChangePosition = start + count
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }
    }



    // Debounces checklist changes: each update restarts a one second timer
    private var checklistListener: TaskCheckListAdapter.ItemListener = object : TaskCheckListAdapter.ItemListener {
        // timer must already be assigned before the first update, or reading the lateinit throws.
        // Each update cancels the pending run, so only the last change within one second is saved
        // (the save reloads the task).
        override fun onUpdate() {
            timer.cancel()
            timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    mActivity.runOnUiThread { updateCheckListToServer() }
                }
            }, 1000L)
        }
    }





    /**
     * Files uploaded for the comment being written; filled by onSuccessUploadFileComment, trimmed
     * when a file is removed from the list, and saved with the comment from onSuccessSaveComment.
     */
    private var listAttachCommentAdd: ArrayList<DataUploadFileEntity> = arrayListOf()

    /**
     * Opens the progress editor after two checks: the task must be editable and the user needs the
     * ProcessTask permission.
     */
    internal fun actionProcessTask() {
        try {
            TaskBusiness.getHasEditPermissionDetail(mPresenter.taskDetail, mActivity) {
                checkPermissionTask(TaskPermissionEnum.ProcessTask) {
                    WorkProgressOpener(this).invoke()
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Clearing subTaskSelected makes the people picker act on the shown task rather than on a
     * sub-task.
     */
    internal fun addRelate() {
        if (MISACommon.hasTaskPermissionV2(
                mPresenter.taskDetail,
                TaskPermissionEnum.EditPeopleInvolved,
                context
            )
        ) {
            subTaskSelected = null
            selectRelatePeople()
        } else {
            showToastError(getString(R.string.error_no_permission_for_task))
        }
    }


    /**
     * Any index outside the current children, such as -1, appends the tag; 0 puts it first.
     */
    private fun addTag(entity: TaskTagEntity?, index: Int) {
        try {
            val view = ItemTagTaskDetail(mActivity, entity) { }
            if (index < 0 || index >= requireView().findViewById<FlexboxLayout>(R.id.flTag).flexItemCount) {
                requireView().findViewById<FlexboxLayout>(R.id.flTag).addView(view)
            } else {
                requireView().findViewById<FlexboxLayout>(R.id.flTag).addView(view, index)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Moves the task to another project locally and on the server. The kanban item is rebuilt from
     * the new project's kanban id and name, the cached member list is cleared so the next picker
     * loads it again, and mention candidates are loaded for the new project.
     */
    private fun changeProject(mProject: Project?) {
        if (mProject == null) return
        mPresenter.taskDetail?.project = mProject
        mPresenter.taskDetail?.kanbanItem = KanbansItem(kanbanID = mPresenter.taskDetail?.project?.kanbanID,
            kanbanName = mPresenter.taskDetail?.project?.kanbanName)
        mPresenter.listMember?.clear()
        mPresenter.updateProject(isChangeKanban = true)
        setViewProject()
        mPresenter.getMentionUsers(mProject?.projectID ?: 0, userLogin.userID
                ?: "", mPresenter.taskDetail?.taskID ?: 0)
    }

    /**
     * Shows the attachments of a comment being edited. With none, the list is emptied and hidden
     * unless a draft is cached, so a kept draft's files stay visible.
     */
    private fun checkAttachComment() {
        try {
            if (!this.listAttachEdit.isNullOrEmpty()) {
                fileCommentAdapter.setItems(this.listAttachEdit)
                if (requireView().findViewById<RecyclerView>(R.id.rvFileComment).visibility != View.VISIBLE)
                    requireView().findViewById<RecyclerView>(R.id.rvFileComment).visibility = View.VISIBLE
            } else if (!isHaveCacheComment) {
                fileCommentAdapter.setItems(arrayListOf())
                requireView().findViewById<RecyclerView>(R.id.rvFileComment).visibility = View.GONE
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Takes one location reading for a location field and appends it to the field's stored
     * history. isCheckLocation works as a one-shot trigger that this method clears. Steps: show
     * loading, remove any old callback, make a new client, check permission, create the callback,
     * then check location settings, whose completion starts the updates.
     */
    private fun checkLocation(customfield: CustomField) {
        try {
            if (customfield.isCheckLocation == true) {
                customfield.isCheckLocation = false
                showDialogLoading()
                // A callback still waiting from an earlier tap is removed from the old client.
                stopLocationUpdates()
                fusedLocationClient = context?.let {
                    LocationServices.getFusedLocationProviderClient(
                        it
                    )
                }
                fetchLastLocation()
                // Hide the loading dialog if no location arrives within five seconds
                Handler().postDelayed({
                    hideDialogLoading()
                }, 5000)
                // The first result hides the loading dialog and unregisters the callback before
                // anything is stored.
                mlocationCallback = object : LocationCallback() {
                    override fun onLocationResult(locationResult: LocationResult) {
                        super.onLocationResult(locationResult)
                        if (locationResult == null)
                            return
                        try {
                            hideDialogLoading()
                            stopLocationUpdates()
                            val userID = MISACommon.getCacheUser().userID
                            val fullName = MISACommon.getCacheUser().fullName
                            // The entry records the current user, the coordinates of the first fix
                            // and the current time in server format.
                            val locationCustomValue = TaskValueEntity(
                                fullName = fullName,
                                latitude = locationResult?.locations?.getOrNull(0)?.latitude,
                                longitude = locationResult?.locations?.getOrNull(0)?.longitude,
                                time = DateTimeUtil.convertServerTime(
                                    DateTime.now().toDate(),
                                    "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                                ),
                                userID = userID
                            )
                            val listValueJson = ArrayList<TaskValueEntity>()
                            // An empty field stores a one-entry list; otherwise the stored JSON
                            // array is parsed and the new entry appended, so a field holding two
                            // readings ends up with three.
                            if (customfield?.customFieldValue.isNullOrBlank()) {
                                listValueJson.add(locationCustomValue)
                            } else {
                                listValueJson.clear()
                                val historyCustomTaskValue =
                                    customfield?.customFieldValue?.let { value ->
                                        MISACommon.convertJsonToList<TaskValueEntity>(
                                            value,
                                            object : TypeToken<ArrayList<TaskValueEntity>>() {}.type
                                        )
                                    }
                                historyCustomTaskValue?.add(locationCustomValue)
                                listValueJson.addAll(historyCustomTaskValue ?: arrayListOf())
                            }

                            // Updates the pending entry of this field when one exists, else adds a
                            // new entry built from the field's settings.
                            if (listCustomFieldWithDataForUpdate?.any { it.customFieldID == customfield.customFieldID } == true) {
                                listCustomFieldWithDataForUpdate?.filter { it.customFieldID == customfield.customFieldID }
                                    ?.getOrNull(0)?.taskValue = listValueJson.toJson()
                            } else {
                                if (listCustomFieldWithDataForUpdate.isNullOrEmpty()) {
                                    listCustomFieldWithDataForUpdate = arrayListOf()
                                }
                                listCustomFieldWithDataForUpdate?.add(
                                    CustomFieldUpdate(
                                        customFieldID = customfield.customFieldID ?: 0,
                                        customFieldName = customfield.customFieldName ?: "",
                                        dataType = customfield.dataType ?: 0,
                                        taskValue = listValueJson.toJson(),
                                        permissions = customfield.permissions,
                                        value = customfield.value,
                                        returnFormulaType = customfield.returnFormulaType,
                                        permissionsView = customfield.permissionsView ?: "",
                                        taskValueMultiID = customfield.taskValueMultiID
                                    )
                                )
                            }
                            // The field shows the same JSON that is about to be sent.
                            customfield.customFieldValue =
                                listCustomFieldWithDataForUpdate?.filter { it.customFieldID == customfield.customFieldID }
                                    ?.getOrNull(0)?.taskValue

                            // The whole pending list goes out, not only this field.
                            mPresenter.updateField(
                                mPresenter.taskDetail, UpdateCustomFieldParam(
                                    Gson().toJson(listCustomFieldWithDataForUpdate)
                                )
                            )
                            adapterLocationCustomField.notifyDataSetChanged()
                            // Set to null so onResume and the permission callbacks do not read
                            // this field again.
                            customFieldLocation = null
                        } catch (e: Exception) {
                            MISACommon.handleException(e)
                        }
                    }
                }
                // Built after the callback, so startLocationUpdates, run when the settings check
                // completes, finds both.
                mLocationRequest = createLocationRequest()
                builder = mLocationRequest?.let {
                    LocationSettingsRequest.Builder()
                        .addLocationRequest(it)
                }
                builder?.let { checkLocationSetting( it ) }

            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Asks the platform whether location settings meet the request. The completion listener calls
     * startLocationUpdates whether the check passed or failed; a resolvable failure also offers
     * the system dialog, and accepting it marks isPermissionLocation false so onActivityResult or
     * onResume can retry.
     */
    private fun checkLocationSetting(builder: LocationSettingsRequest.Builder) {
        val client: SettingsClient = LocationServices.getSettingsClient(mActivity)
        val task: Task<LocationSettingsResponse> = client.checkLocationSettings(builder.build())

        task.addOnCompleteListener { startLocationUpdates() }
        task.addOnSuccessListener(OnSuccessListener<LocationSettingsResponse> { response ->
            val states = response.locationSettingsStates
        })
        task.addOnFailureListener { e ->
            if (e is ResolvableApiException) {
                with(AlertDialog.Builder(mActivity)) {
                    setTitle("Continious Location Request")
                    setMessage("This request is essential to get location update continiously")
                    create()
                    setPositiveButton("OK") { dialog, id ->
                        try {
                            isPermissionLocation = false
                            e.startResolutionForResult(mActivity, REQUEST_CHECK_SETTINGS)
                        } catch (sendEx: IntentSender.SendIntentException) {
                            sendEx.printStackTrace()
                        }
                    }
                    setNegativeButton("Cancel") { dialog, id ->
                        Toast.makeText(mActivity, "Location update permission not granted", Toast.LENGTH_LONG).show()
                    }
                    show()
                }
            }
        }
    }

    /**
     * Runs the assignee edit check on each sub-task; the per-task action writes into the two refs,
     * which are read once the loop ends. hasErrorSubTask leads to the toast, shown once while the
     * shared flag is false. The callback receives false here only when no sub-task set
     * isAssignerLocal.
     */
    private fun checkPermissionSubTaskAssigner(isAssigner: (isAssigner: Boolean) -> Unit) {
        try {
            val isAssignerLocal = Ref.BooleanRef()
            val hasErrorSubTask = Ref.BooleanRef()
            mPresenter.taskDetail?.childTasks?.forEach {
                TaskBusiness.getHasEditPermissionDetail(
                    it, mActivity, AssigneePermissionCheck(it, this, hasErrorSubTask, isAssigner, isAssignerLocal)
                )
            }
            if (hasErrorSubTask.element && !mIsShowToastDoNotAllowEditing) {
                mIsShowToastDoNotAllowEditing = true
                showToastError(getString(R.string.do_not_allow_editing))
            }
            if (!isAssignerLocal.element) {
                isAssigner(false)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Same walk over child tasks as the assigner check, with the EditEndDate permission.
     */
    private fun checkPermissionSubTaskDueDate(isAssigner: (isAssigner: Boolean) -> Unit) {
        try {
            val isAssignerLocal = Ref.BooleanRef()
            val hasErrorSubTask = Ref.BooleanRef()
            mPresenter.taskDetail?.childTasks?.forEach {
                TaskBusiness.getHasEditPermissionDetail(
                    it, mActivity, EndDatePermissionCheck(it, this, hasErrorSubTask, isAssigner, isAssignerLocal)
                )
            }
            if (hasErrorSubTask.element && !mIsShowToastDoNotAllowEditing) {
                mIsShowToastDoNotAllowEditing = true
                showToastError(getString(R.string.do_not_allow_editing))
            }

            if (!isAssignerLocal.element) {
                isAssigner(false)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }



    /**
     * Runs consumer when the user holds the permission on item, or on the shown task when item is
     * null. Without it a toast is shown, unless isShowToast is false or null.
     */
    fun checkPermissionTask(
        action: TaskPermissionEnum,
        item: TaskDetailEntity? = null,
        isShowToast: Boolean? = true,
        consumer: (() -> Unit)?
    ) {
        if (item == null) {
            if (MISACommon.hasTaskPermissionV2(mPresenter.taskDetail, action, context)) {
                consumer?.invoke()
            } else {
                if (isShowToast == true) {
                    showToastError(getString(R.string.error_no_permission_for_task))
                }
            }
        } else {
            if (MISACommon.hasTaskPermissionV2(item, action, context)) {
                consumer?.invoke()
            } else {
                if (isShowToast == true) {
                    showToastError(getString(R.string.error_no_permission_for_task))
                }
            }
        }
    }

    /**
     * Prepares the composer for a reply. When the parent comment has an author, the reply box
     * shows the parent text and, unless the author is the current user, the editor is prefilled
     * with a mention of them. The member comes from listMention or is built from the parent's id
     * and name, starting at 0 with the name's length.
     */
    private fun checkReplyComment() {
        try {
            if (!this.parentComment?.userID.isNullOrEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.rlReplyComment).visibility =
                    View.VISIBLE
                var member = listMention.firstOrNull { it.userID == this.parentComment?.userID }?.also {
                    it.lenght = it.fullName?.length ?: 0
                    it.startPosition = 0
                }
                if (member == null) {
                    member =
                        Member(userID = this.parentComment?.userID, fullName = this.parentComment?.fullName)
                    member.lenght = member.fullName?.length ?: 0
                    member.startPosition = 0
                }
                // The editor text is about to be replaced, so old mentions and the watcher's
                // recorded change are cleared first.
                this.listMentionTemp.clear()
                this.textWC.deleteCount = 0
                this.textWC.insertCount = 0
                this.textWC.startChangePosition = -1
                this.textWC.endChangePosition = -1
                MISACommon.buildMention(
                    requireView().findViewById<TextView>(R.id.tvParentComment),
                    this.parentComment?.commentContent ?: "",
                    mActivity,
                    null,
                    R.color.textBlack
                )
                // Prefill the reply with a mention of the parent comment's author, unless it is the current user
                if (this.parentComment?.userID != MISACommon.getCacheUser().userID) {
                    this.listMentionTemp.add(
                        MISACommon.cloneObject(
                            member,
                            Member::class.java
                        )
                    )
                    MISACommon.buildMention(
                        requireView().findViewById<EditText>(R.id.edComment),
                        "<p><span class=\"dx-mention\" spellcheck=\"false\" data-marker=\"@\" data-mention-value=\"${
                            member.fullName ?: ""
                        }\" data-id=\"[object Object]\"><span contenteditable=\"false\"><span class=\"tag-user\" user-id=\"${
                            member.userID ?: ""
                        }\" user-fullname=\"${member.fullName ?: ""}\" user-email=\"${
                            member.email ?: ""
                        }\">&nbsp;${
                            member.fullName ?: ""
                        }</span></span></span> </p>",
                        mActivity,
                        null
                    )
                }
                // Cancelling the reply hides the box and clears the whole draft, not only the
                // parent link.
                requireView().findViewById<AppCompatImageView>(R.id.ivCancelReplyComment)
                    .setOnClickListener {
                        requireView().findViewById<LinearLayout>(R.id.rlReplyComment).visibility =
                            View.GONE
                        clearDataComment()
                    }
            } else {
                requireView().findViewById<LinearLayout>(R.id.rlReplyComment).visibility =
                    View.GONE
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Gives one assignee to every sub-task the user may edit. Each child is checked; editable ones
     * land in listTaskAllowEdit and the others set the flag for a toast. The dialog opens only
     * when at least one child is editable, and the chosen member is sent as one
     * AssigneeUpdateParam per child in a single bulk call.
     */
    private fun chooseExecutorRelate(implementerMode: Boolean) {
        try {
            val listTaskAllowEdit = ArrayList<TaskDetailEntity>()
            val isHaveNoPermission = Ref.BooleanRef()
            mPresenter.taskDetail?.childTasks?.forEach { item ->
                TaskBusiness.getHasEditPermissionDetail(
                    item, mActivity, EditAssigneeCheckAction(item, this, isHaveNoPermission, listTaskAllowEdit)
                )
            }
            if (isHaveNoPermission.element) {
                showToastError(getString(R.string.do_not_allow_editing))
            }
            if (listTaskAllowEdit.isNotEmpty()) {
                ImplementAndRelateDialog().setChooseImplementerMode(true).setTaskDetail(mPresenter.taskDetail)
                    .setProjectId(mPresenter.taskDetail?.projectID).setAction(EActionProcessAllTask.CHOOSE_EXECUTOR)
                    .setChooseImplementerMode(implementerMode)
                    .setHandlerAll(true)
                    .setSelectImplementerConsumer { memberContact: Member? ->
                        if (memberContact != null) {
                            this@TaskDetailFragment.memberExecutor = memberContact
                            val listAsignee = ArrayList<AssigneeUpdateParam>()
                            listTaskAllowEdit.forEach {
                                val assigneeUpdateParam = AssigneeUpdateParam()
                                assigneeUpdateParam.assigneeEmail = memberContact.email
                                assigneeUpdateParam.assigneeID = memberContact.userID
                                assigneeUpdateParam.assigneeName = memberContact.fullName
                                assigneeUpdateParam.assigneeJobPositionName = memberContact.jobPositionName
                                assigneeUpdateParam.taskID = it?.taskID
                                listAsignee.add(assigneeUpdateParam)
                            }
                            mPresenter.insertAsigneeMultipleTask(listAsignee)
                        }
                    }.setSelectRelatePeopleConsumer { }
                    .show(childFragmentManager)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Icon and colour are copied onto the project object before the dialog reads it; a chosen
     * project goes through changeProject.
     */
    fun chooseProjectAndKanban() {
        mPresenter.taskDetail?.project?.projectIcon = mPresenter.taskDetail?.projectIcon
        mPresenter.taskDetail?.project?.projectIconColor = mPresenter.taskDetail?.projectIconColor
        ChooseProjectKanbanDialog(mPresenter.taskDetail, listConfigCustomViewForDisplay, mPresenter.responseDataDetail) {
            changeProject(it)
        }.show(parentFragmentManager)
    }

    /**
     * Resets all composer state: text, edited comment id and text, attachments, reply parent and
     * mentions. The attachment and mention lists are replaced by new ones, while the shown
     * attachment adapter and listAttachEdit are cleared.
     */
    fun clearDataComment() {
        try {
            isHaveCacheComment = false
            requireView().findViewById<EditText>(R.id.edComment).setText("")
            taskId = null
            comment = null
            attachments = null
            commentId = 0
            parentComment = null
            fileCommentAdapter.clear()
            listAttachEdit?.clear()
            listAttachCommentAdd = ArrayList()
            listAttachEditSave = ArrayList()
            listMentionTemp = ArrayList()
        } catch (e: java.lang.Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Hides the composer. A new comment with text or files is kept as a draft for the next open;
     * anything else, including an edited comment, is cleared.
     */
    private fun closeViewComment() {
        try {
            requireView().findViewById<LinearLayout>(R.id.lnCommentRoot).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.lnBottomTask).visibility = View.VISIBLE
            if (this.comment == null && (!MISACommon.isNullOrEmpty(
                    requireView().findViewById<EditText>(R.id.edComment).text.toString()
                ) || fileCommentAdapter.itemCount != 0)
            ) {
                this.isHaveCacheComment = true
            } else {
                clearDataComment()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * After 150 ms, gaining focus collapses the attachment icons behind the toggle; losing focus
     * closes the composer when the overlay is showing and no send is in progress.
     */
    private fun commentFocusChanged(
        fragment: TaskDetailFragment,
        view: View,
        hasFocus: Boolean
    ) {
        try {
            Handler().postDelayed({
                try {
                    if (hasFocus) {
                        fragment.requireView().findViewById<AppCompatImageView>(R.id.ivShowOrHideAttach).visibility =
                            View.VISIBLE
                        fragment.requireView().findViewById<AppCompatImageView>(R.id.ivAttachComment).visibility =
                            View.GONE
                        fragment.requireView().findViewById<AppCompatImageView>(R.id.ivCameraComment).visibility =
                            View.GONE
                        fragment.requireView().findViewById<AppCompatImageView>(R.id.ivGalleryComment).visibility =
                            View.GONE
                    } else {
                        if (fragment.requireView().findViewById<View>(R.id.viewClone).visibility == View.VISIBLE
                            && !fragment.isSendComment
                        ) {
                            fragment.closeViewComment()
                        }
                    }
                } catch (e: Exception) {
                    MISACommon.handleException(e)
                }
            }, 150)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Creates the quick add-tag icon sized to the extra-large icon dimension, with small padding
     * and top margin.
     */
    private fun createAddTag() {
        val sizeIcon = resources.getDimensionPixelSize(R.dimen.icon_xlarge)
        val marginVertical = resources.getDimensionPixelSize(R.dimen.padding_small)
        val params = FrameLayout.LayoutParams(sizeIcon, sizeIcon)
        params.topMargin = marginVertical
        iconQuickAddTag = AppCompatImageView(mActivity).also { it.layoutParams = params }
        iconQuickAddTag.setPadding(marginVertical, marginVertical, marginVertical, marginVertical)
        iconQuickAddTag.setBackgroundResource(R.drawable.bg_null_gray_icon_selector)
        iconQuickAddTag.setImageResource(R.drawable.ic_add_tag)
    }

    /**
     * Asks for high-accuracy updates every 30 seconds, no faster than every 10 seconds and only
     * after 30 metres of movement; the callback stops after its first result.
     */
    private fun createLocationRequest(): LocationRequest {
        return LocationRequest.create().apply {
            interval = 30000
            fastestInterval = 10000
            smallestDisplacement = 30f
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }
    }

    /**
     * checkImplementWhenDoneTask may ask for confirmation through its callback; after that call
     * returns, the status is set to DONE, saved, and the progress, due date and approval views are
     * drawn again.
     */
    fun doneTask() {
        TaskBusiness.checkImplementWhenDoneTask(requireContext(), mPresenter.taskDetail) {
            DialogConfimrMessage.newInstance(
                getString(R.string.title_task_no_implement), getString(R.string.description_task_no_implement), getString(
                R.string.accept
            ), getString(R.string.cancel_button), ApplyTaskDetailAction(this@TaskDetailFragment, it), null, R.drawable.bg_accept_blue_selector
            ).show(parentFragmentManager)
        }
        mPresenter.taskDetail?.statusEnum = TaskStatusEnum.DONE
        mPresenter.updateProcess(mPresenter.taskDetail)
        setViewProcess()
        setViewDueDate()
        setViewApproval()
    }

    /**
     * Looks for the file under dirPath by fileId. When it exists, isDownload false shares it
     * through the chooser, while true shows the saved toast and opens document, spreadsheet, PDF,
     * slide and audio types. When it is missing, the download starts on a new thread.
     */
    private fun downloadFile(isDownload: Boolean, item: FileModel) {
        try {
            val file = File(dirPath + "/" + item.fileId)
            if (MISACommon.isFileExist(file)) {
                try {
                    if (!isDownload) {
                        val intent = Intent(Intent.ACTION_SEND)
                        val fileName: String = file.name
                        intent.type = URLConnection.guessContentTypeFromName(fileName)
                        // The authority must match a FileProvider declared for the app for
                        // getUriForFile to return a URI.
                        val uri = FileProvider.getUriForFile(requireContext(), "vn.com.cyretro.tms.provider", file)
                        intent.putExtra(Intent.EXTRA_STREAM, uri)
                        startActivity(Intent.createChooser(intent, getString(R.string.share)))
                    } else {
                        showToastError(getString(R.string.save_success))

                        // Other file types are saved but not opened.
                        if (item.fileMimeType == FileMimeTypeEnum.DOC || item.fileMimeType == FileMimeTypeEnum.EXCEL || item.fileMimeType == FileMimeTypeEnum.PDF || item.fileMimeType == FileMimeTypeEnum.POWERPOINT || item.fileMimeType == FileMimeTypeEnum.AUDIO){
                            startActivity(MISACommon.getIntentViewFile(requireContext(), file))
                        }
                    }
                } catch (e: Exception) {
                    MISACommon.handleException(e)
                }
            } else {
                Thread { downloadFileWithPermission(this, item, isDownload) }.start()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }







    /**
     * Checks storage write permission, requesting it when missing, and calls startDownload on both
     * paths; isOpenWithViewer reaches startDownload as its isDownload argument.
     */
    private fun downloadFileWithPermission(activityParam: TaskDetailFragment, file: FileModel, isOpenWithViewer: Boolean) {
        try {
            val permissionCheck = ContextCompat.checkSelfPermission(activityParam.requireContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                activityParam.startDownload(file, isOpenWithViewer)
            } else {
                //Request storage permission
                ActivityCompat.requestPermissions(activityParam.requireActivity(), arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), ViewImageFullActivity.REQUEST_DOWNLOAD)
                activityParam.startDownload(file, isOpenWithViewer)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Enabled means blue and clickable, disabled means grey and not clickable.
     */
    private fun enableWriteComment(enable: Boolean) {
        try {
            if (enable) {
                requireView().findViewById<AppCompatImageView>(R.id.ivSendComment).setColorFilter(Color.parseColor("#2196f3"))
                requireView().findViewById<AppCompatImageView>(R.id.ivSendComment).isClickable = true
            } else {
                requireView().findViewById<AppCompatImageView>(R.id.ivSendComment).setColorFilter(Color.parseColor("#878e94"))
                requireView().findViewById<AppCompatImageView>(R.id.ivSendComment).isClickable = false
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }
    /**
     * Opens the sign-document upload sheet on the given fragment.
     */
    private fun showSignUploadFromRequest(activityParam: TaskDetailFragment) {
        activityParam.showBottomSheetUploadFileSign()
    }
    /**
     * Opens the employee picker for a member custom field with the current selection;
     * CustomFieldMemberConsumer receives the result together with the row position.
     */
    private fun extracted(employeesCurrentSelected: ArrayList<Member>, itemField: CustomField, parentPosition: Int) {
        val selectEmployeeDialog = SelectEmployeeDialog()
        selectEmployeeDialog.selectedListMember = employeesCurrentSelected
        selectEmployeeDialog.consumer = CustomFieldMemberConsumer(itemField, this, parentPosition)
        selectEmployeeDialog.show(parentFragmentManager, selectEmployeeDialog.tag)
    }
    /**
     * Reads no location: with neither fine nor coarse location granted, it marks
     * isPermissionLocation false and asks for both.
     */
    private fun fetchLastLocation() {
        if (ContextCompat.checkSelfPermission(
                     mActivity, Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                     mActivity, Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
        ) {
            isPermissionLocation = false
            showPermissionAlert()
        }
    }

    private fun fromNotification() {
        // Both the type and each case value are lowercased, so the match ignores case; an unknown
        // or empty type highlights nothing.
        val type = typeActionNoti?.lowercase(Locale.ROOT)
        when (type) {
            "TASK_ADD_OR_UPDATE_PROCESS".lowercase(Locale.ROOT) -> {
                TaskBusiness.focusLayoutFromNotification(requireView().findViewById(R.id.lnSuccess))
            }
            "TASK_ADD_OR_UPDATE_TIME".lowercase(Locale.ROOT) -> {
                TaskBusiness.focusLayoutFromNotification(requireView().findViewById(R.id.rlDueDate))
            }
            "TASK_ADD_OR_UPDATE_DESCRIPTION".lowercase(Locale.ROOT) -> {
                TaskBusiness.focusLayoutFromNotification(requireView().findViewById(R.id.rlTaskDescription))
                // The description highlight is replaced by the normal background after five
                // seconds.
                Handler().postDelayed({
                    if (requireView().findViewById<RelativeLayout>(R.id.rlTaskDescription) != null) requireView().findViewById<RelativeLayout>(R.id.rlTaskDescription)?.setBackgroundResource(R.drawable.bg_null_gray_selector)
                }, 5000)
            }
            "TMS_Task_UpdateInMyTaskAssignee".lowercase(Locale.ROOT)-> {
                TaskBusiness.focusLayoutFromNotification(requireView().findViewById(R.id.rlImplementer))
            }
            "TMS_TASK_ASSIGNEE".lowercase(Locale.ROOT)-> {
                TaskBusiness.focusLayoutFromNotification(requireView().findViewById(R.id.rlImplementer))

            }
            "TMS_NOTIFICATION_LIST_TASK_ASSIGNEE_TASK".lowercase(Locale.ROOT)-> {
                TaskBusiness.focusLayoutFromNotification(requireView().findViewById(R.id.rlImplementer))

            }
            "TMS_TASK_PEOPLEINVOLVED".lowercase(Locale.ROOT)-> {
                TaskBusiness.focusLayoutFromNotification(requireView().findViewById(R.id.rvPeopleRelate))

            }
            "TMS_Task_Transfer_Project_Update".lowercase(Locale.ROOT)-> {
                TaskBusiness.focusLayoutFromNotification(requireView().findViewById(R.id.rlProject))

            }
        }
    }

    /**
     * Applies the notification highlight to the given fragment.
     */
    private fun onDetailLoadedFromNotification(taskDetailFragment: TaskDetailFragment) {
        taskDetailFragment.fromNotification()
    }

    /**
     * Hàm lấy dữ liệu nhận được từ arguments
     */
    private fun getBundleData() {
        // A missing id reads as -1. A missing TASK_COMMENT_ID reads as 0 from Bundle.getInt, which
        // getDetailSuccess treats like no comment id.
        taskID = arguments?.getInt("KEY_ID", -1) ?: -1
        typeActionNoti = arguments?.getString("TYPE_NOTIFICATION") ?: ""

        // Lấy ra comment Id mà notification trả về
        this.taskCommentID = arguments?.getInt("TASK_COMMENT_ID")

        // Without a task id the screen shows an error and finishes; a negative id is made
        // positive, so -42 opens task 42.
        if (taskID == -1) {
            showToastError(getString(R.string.ApplicationError))
            mActivity.finish()
        } else {
            taskID = Math.abs(taskID)
        }
    }

    /**
     * Chooses which approval round to show. Rounds are sorted by level. When the highest level is
     * above 0, the first round with status 2 wins, else the lowest-level one; when the highest
     * level is 0 or missing, the last after sorting is used. With levels 0, 1 and 2 and status 2
     * only at level 1, the level-1 round is returned. An empty list gives null.
     */
    private fun getFirstTaskApprovalDisplay(listTaskApproval: ArrayList<TaskApproval>): TaskApproval? {
        if (listTaskApproval.isNotEmpty()) {
            val sorted = listTaskApproval.sortedBy { it.level }
            val largestIfExist = sorted.lastOrNull()?.level ?: 0
            return if (largestIfExist > 0) {
                // Lấy bản ghi đầu tiên có status = 2
                val spottedChecked = sorted.firstOrNull { e -> e.status == 2 }
                // Nếu không có lấy bản ghi đầu tiên
                if (spottedChecked != null) spottedChecked else sorted.firstOrNull()
            } else {
                sorted.lastOrNull()
            }
        }
        return null
    }

    /**
     * Opens the picker straight away when members are cached, otherwise asks the presenter to load
     * project members first.
     */
    private fun getImplementer() {
        if (mPresenter.listMember.isNullOrEmpty()) mPresenter.getUserProject() else getUserProjectSuccess()
    }

    /**
     * Requests the next comment page of loadComment items. commentSize is the page number and is
     * raised before the call, so after a reset to 0 the first request asks for page 1. The sort
     * argument is a fixed encoded string passed as it is.
     */
    private fun getTaskComment() {
        try {
            this.requireView().findViewById<ProgressBar>(R.id.progressLoadActivity).visibility = View.VISIBLE
            commentSize += 1
            val baseParams = BaseParams(
                null, loadComment, null, "", null,
                 "W3sic2VsZWN0b3IiOiJDb21tZW50VGltZSIsImRlc2MiOnRydWV9XQ==", commentSize,
                taskID
            )
            mPresenter.getTaskComment(baseParams)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Same paging for activity entries, with taskLogSize as the page number and taskLogByTask
     * items per page.
     */
    private fun getTaskLogByTaskID() {
        try {
            this.requireView().findViewById<ProgressBar>(R.id.progressLoadActivity).visibility = View.VISIBLE
            taskLogSize += 1
            val baseParams = BaseParams(
                null, taskLogByTask, null, "", null,
                 "W3sic2VsZWN0b3IiOiJMb2dUaW1lIiwiZGVzYyI6dHJ1ZX1d", taskLogSize,
                taskID
            )
            mPresenter.getTaskLogByTaskID(baseParams)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Uses the focused view's window token, or the decor view's when nothing has focus.
     */
    internal fun hideKeyboard() {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow((activity?.currentFocus ?: activity?.window?.decorView)?.windowToken, 0)
    }

    /**------------------------- mention ----------------------**/

    /**
     *  Khởi tạo listview mention
     */
    private fun initListViewMention() {
        // Builds the candidates, then sets up the popup. Choosing a member deletes the typed
        // "@word" before the cursor, records the mention at the cursor with the name's length,
        // then inserts the styled name and a space. With "Hi @an" and the cursor at the end, "Hi "
        // remains and the name goes in at 3.
        try {
            // khởi tạo danh sách
            initListMentionDefault()

            this.requireView().findViewById<RecyclerView>(R.id.rvMention).layoutManager = LinearLayoutManager(mActivity)
            this.requireView().findViewById<RecyclerView>(R.id.rvMention).setHasFixedSize(true)
            mentionAdapter = MentionAdapter(mActivity)
            mentionAdapter.setItems(mPresenter.listMentions)
            mentionAdapter.selectMember = { member ->
                if(member != null)
                    try {
                        // lấy nội dung từ đầu đến vị trí con trỏ
                        val index: String = this.requireView().findViewById<EditText>(R.id.edComment).text.toString()
                                .substring(0, this.requireView().findViewById<EditText>(R.id.edComment).selectionStart)
                        // Text from the start to the cursor; its last "@" marks the typed query to
                        // delete.
                        if (!MISACommon.isNullOrEmpty(index) && index.contains("@"))
                            this.requireView().findViewById<EditText>(R.id.edComment).text.replace(
                                    index.lastIndexOf("@"),
                                    index.length, ""
                            )
                        val builder = SpannableStringBuilder("")
                        // The cursor now sits where the "@" was, which becomes the mention's
                        // start.
                        member.startPosition = this.requireView().findViewById<EditText>(R.id.edComment).selectionStart
                        member.lenght = member.fullName.orEmpty().length
                        listMentionTemp.add(member)
                        // Keeps mentions sorted with MentionNameComparator after each addition.
                        if (listMentionTemp.size > 1) listMentionTemp.sortWith(MentionNameComparator())
                        TagEditTextSpan.addText(
                                mActivity,
                                builder,
                                0,
                                MISACommon.getStringData(member.fullName.orEmpty())
                        )
                        builder.append(" ")
                        this.requireView().findViewById<EditText>(R.id.edComment).text.insert(
                                this.requireView().findViewById<EditText>(R.id.edComment).selectionStart, builder
                        )
                    } catch (ex: java.lang.Exception) {
                        MISACommon.handleException(ex)
                    }
                this.requireView().findViewById<RecyclerView>(R.id.rvMention).visibility = GONE
            }
            this.requireView().findViewById<RecyclerView>(R.id.rvMention).adapter = mentionAdapter
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     *  Khởi tạo danh sách mention default
     */
    private fun initListMentionDefault() {
        // Candidates are the "@All" entry followed by the presenter's members. With no members the
        // list stays empty, which also keeps the popup closed because afterTextChanged needs
        // candidates.
        try {
            // xóa danh sách
            listMention.clear()

            // lấy ra danh sách mention từ presenter
            val listMentions = mPresenter.listMentions?.filterNotNull()?.toCollection(arrayListOf())

            // add mention mặc định
            if (!listMentions.isNullOrEmpty()) {
                // The all-members entry goes first, ahead of the project members.
                listMention.add(
                        Member(
                                employeeName = "@All",
                                avatarImg = R.drawable.ic_all_member_task,
                                fullName = mActivity.getString(R.string.all_member_of_project),
                                memberId = "00000000-0000-0000-0000-000000000000"
                        )
                )
                listMention.addAll(listMentions)
            }

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }





    // Wires up the click, focus and editor handlers of the task detail screen.
    private fun initOnClick() {
        // getDetailSuccess calls this on each load, so every listener is replaced rather than
        // stacked. Edit actions pass through getHasEditPermissionDetail with an action object
        // bound to this fragment.
        onClick(tvParentTask) {
            // A sub-task screen opened from its parent goes back; otherwise the parent task opens,
            // with ReloadIfChangedAction as its callback.
            if (mIsClickChildTask) {
                mActivity.onBackPressed()
            } else {
                TaskBusiness.navigateToTaskDetail(
                    mActivity, mPresenter.taskDetail?.parentID, null,
                    null, false, ReloadIfChangedAction(this@TaskDetailFragment)
                )
            }
        }
        onClick(tvAssigner) {
            // The assigner dialog opens only when checkFinishTaskSetting allows it for this task.
            if (MISACommon.checkFinishTaskSetting(mPresenter.taskDetail, context)) {
                this@TaskDetailFragment.showDialogChooseAssigner()
            }
        }
        onClick(ivImportant) {
            TaskBusiness.getHasEditPermissionDetail(
                mPresenter.taskDetail, mActivity, MarkImportancePermissionAction(this@TaskDetailFragment)
            )
        }
        onClick(ivUrgent) {
            TaskBusiness.getHasEditPermissionDetail(
                mPresenter.taskDetail, mActivity, CheckMarkImportancePermissionAction(
                    this@TaskDetailFragment
                )
            )
        }
        onClick(ivStatus) {
            TaskBusiness.getHasEditPermissionDetail(
                mPresenter.taskDetail, mActivity, FinishTaskValidationAction(
                    this@TaskDetailFragment
                )
            )
        }
        onClick(rlTaskDescription) {
            TaskBusiness.getHasEditPermissionDetail(
                mPresenter.taskDetail, mActivity, AddDescriptionAction(this@TaskDetailFragment)
            )
        }
        onClick(tvTaskName) {
            TaskBusiness.getHasEditPermissionDetail(
                mPresenter.taskDetail, mActivity, EditTaskNamePermissionAction(this@TaskDetailFragment)
            )
        }
        onClick(ivSubTask) {
            TaskBusiness.getHasEditPermissionDetail(
                mPresenter.taskDetail, mActivity, AddSubTaskAction(this@TaskDetailFragment)
            )
        }
        onClick(rlAddSubTaskNew) {
            TaskBusiness.getHasEditPermissionDetail(
                mPresenter.taskDetail, mActivity, AddSubTaskButtonAction(this@TaskDetailFragment)
            )
        }
        onClick(iconQuickAddTag) {
            TaskBusiness.getHasEditPermissionDetail(
                mPresenter.taskDetail, mActivity, CheckEditTagPermissionAction(
                    this@TaskDetailFragment
                )
            )
        }
        onClick(rllAddTag) {
            TaskBusiness.getHasEditPermissionDetail(
                mPresenter.taskDetail, mActivity, CheckEditTagPermissionRetryAction(
                    this@TaskDetailFragment
                )
            )
        }
        // The more-actions menu gets whether sign requests exist and the current reminder text;
        // its choices come back through TaskDetailEnumHandler.
        onClick(ivMore) {
            detailDialog = TaskDetailDialog()
                .isHasSignRequestList(signRequestList?.isNotEmpty() == true)
                .setTaskDetail(mPresenter.taskDetail)
                .setRemindSettingContent(mPresenter.handleRemindSettingContent(mTaskRemindSetting))
                .setConsumer(TaskDetailEnumHandler(this@TaskDetailFragment))
            detailDialog?.show(parentFragmentManager)
        }
        onClick(ivAttach) {
            TaskBusiness.getHasEditPermissionDetail(
                mPresenter.taskDetail, mActivity, ProcessOpenFileAction(this@TaskDetailFragment)
            )
        }
        onClick(rlAddDocument) {
            TaskBusiness.getHasEditPermissionDetail(
                mPresenter.taskDetail, mActivity, ProcessOpenFileAltAction(this@TaskDetailFragment)
            )
        }
        onClick(ivAttachComment) {
            TaskBusiness.getHasEditPermissionDetail(
                mPresenter.taskDetail, mActivity, OpenAttachAction(this@TaskDetailFragment)
            )
        }
        onClick(ivCamera) {
            TaskBusiness.getHasEditPermissionDetail(
                mPresenter.taskDetail, mActivity, OpenCameraAction(this@TaskDetailFragment)
            )
        }
        onClick(ivCameraComment) {
            TaskBusiness.getHasEditPermissionDetail(
                mPresenter.taskDetail, mActivity, OpenCameraRetakeAction(this@TaskDetailFragment)
            )
        }
        onClick(ivGallery) {
            TaskBusiness.getHasEditPermissionDetail(
                mPresenter.taskDetail, mActivity, OpenGalleryAction(this@TaskDetailFragment)
            )
        }
        onClick(ivGalleryComment) {
            TaskBusiness.getHasEditPermissionDetail(
                mPresenter.taskDetail, mActivity, OpenGalleryCommentAction(this@TaskDetailFragment)
            )
        }
        // Reveals the three attachment icons and hides the toggle that revealed them.
        onClick(ivShowOrHideAttach) {
            ivAttachComment.visibility = View.VISIBLE
            ivCameraComment.visibility = View.VISIBLE
            ivGalleryComment.visibility = View.VISIBLE
            ivShowOrHideAttach.visibility = View.GONE
        }
        // Tapping the overlay hides the keyboard and closes the composer, keeping a draft as
        // closeViewComment decides.
        onClick(viewClone) {
            MISACommon.hideSoftKeyboard(mActivity)
            this@TaskDetailFragment.closeViewComment()
        }
        onClick(ivAddRelate) {
            TaskBusiness.getHasEditPermissionDetail(
                mPresenter.taskDetail, mActivity, AddRelateAction(this@TaskDetailFragment)
            )
        }
        onClick(ivAddRelateLayout) {
            TaskBusiness.getHasEditPermissionDetail(
                mPresenter.taskDetail, mActivity, AddRelateMenuAction(this@TaskDetailFragment)
            )
        }
        onClick(lnRelate) {
            TaskBusiness.getHasEditPermissionDetail(
                mPresenter.taskDetail, mActivity, EditPeoplePermissionAction(this@TaskDetailFragment)
            )
        }
        onClick(tvProjectKanban) {
            TaskBusiness.getHasEditPermissionDetail(
                mPresenter.taskDetail, mActivity, KanbanPermissionCheck(this@TaskDetailFragment)
            )
        }
        onClick(tvComment) {
            // Commenting needs the CommentTask permission rather than edit rights.
            this@TaskDetailFragment.checkPermissionTask(TaskPermissionEnum.CommentTask) {
                ShowCommentAction(this@TaskDetailFragment).invoke()
            }
        }
        onClick(rlAddCheckList) {
            TaskBusiness.getHasEditPermissionDetail(
                mPresenter.taskDetail, mActivity, ChecklistPermissionAction(this@TaskDetailFragment)
            )
        }

        // Leaving the checklist input saves its text as a new item; the keyboard's done action
        // clears focus to trigger that.
        edEnterCheckList.onFocusChangeListener = View.OnFocusChangeListener { view: View?, hasFocus: Boolean ->
            this@TaskDetailFragment.onCheckListFocusChanged(view, hasFocus)
        }
        edEnterCheckList.setOnEditorActionListener { view: TextView?, i: Int, event: KeyEvent? ->
            this@TaskDetailFragment.onCheckListEditorAction(view, i, event)
        }
        onClick(rlImplementerNoData) {
            TaskBusiness.getHasEditPermissionDetail(
                mPresenter.taskDetail, mActivity, ImplementerPermissionAction(
                    this@TaskDetailFragment
                )
            )
        }
        onClick(rlImplementer) {
            TaskBusiness.getHasEditPermissionDetail(
                mPresenter.taskDetail, mActivity, CheckImplementerPermissionAction(this@TaskDetailFragment)
            )
        }
        onClick(rlDueDateNoData) {
            TaskBusiness.getHasEditPermissionDetail(
                mPresenter.taskDetail, mActivity, CheckEndDatePermissionAction(this@TaskDetailFragment)
            )
        }
        onClick(rlDueDate) {
            TaskBusiness.getHasEditPermissionDetail(
                mPresenter.taskDetail, mActivity, CheckDueDatePermissionAction(this@TaskDetailFragment)
            )
        }
        onClick(rlProject) {
            TaskBusiness.getHasEditPermissionDetail(
                mPresenter.taskDetail, mActivity, CheckProjectPermissionAction(this@TaskDetailFragment)
            )
        }
        // disableView is applied to the tapped row before the permission checks run.
        onClick(lnChooseProcess) {
            disableView(it)
            actionProcessTask()
        }
        onClick(lnActivity) {
            // Already on the activity tab means nothing to do. Otherwise the page counter resets,
            // page 1 is requested and the list is cleared.
            if (isShowAllActivity) return@onClick

            setShowAllActivity(true)
            taskLogSize = 0
            setViewShowAllActivity()
            getTaskLogByTaskID()
            rvLog.clear()
        }
        onClick(lnComment) {
            // The same switch toward the comment tab.
            if (!isShowAllActivity) return@onClick

            setShowAllActivity(false)
            commentSize = 0
            setViewShowAllActivity()
            getTaskComment()
            rvLog.clear()
        }
    }

    // Leaving the checklist input adds its text as a new checklist item
    private fun onCheckListFocusChanged(view: View?, hasFocus: Boolean) {
        // The new item is unchecked and gets sortOrder size plus one, so with three items it gets
        // 4; it is saved at once, not through the debounce timer.
        if (!hasFocus) {
            if (requireView().findViewById<EditText>(R.id.edEnterCheckList).text.isNotEmpty()) {
                val content = requireView().findViewById<EditText>(R.id.edEnterCheckList).text.toString()
                val checkList: TaskChecklistEntity = TaskChecklistEntity(
                    false,
                    content,
                    checkListAdapter.mData.size + 1
                )
                checkListAdapter.add(checkList)
                checkListAdapter.notifyDataSetChanged()
                requireView().findViewById<EditText>(R.id.edEnterCheckList).setText("")
                updateCheckListToServer()
            }
            requireView().findViewById<RelativeLayout>(R.id.rlEnterCheckList).visibility =
                View.GONE
        }

    }

    private fun onCheckListEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Returning false lets the editor also run its default handling of the action.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            requireView().findViewById<EditText>(R.id.edEnterCheckList).clearFocus()
        }
        return false
    }
    private fun initRcvCustomField() {
        // A fresh list is created here and shared with the adapter; later loads refill it in
        // place.
        listConfigCustomViewForDisplay = arrayListOf()
        val customFieldCallback = CustomFieldCallback(this)
        // Custom fields are editable with an edit permission, or by the task's owner or assigner
        customFieldAdapter = CustomFieldAdapter(
            null, false, listConfigCustomViewForDisplay, customFieldCallback,
            MISACommon.hasProjectPermission(
                mPresenter.taskDetail?.projectID,
                ProjectPermissionEnum.EditAllTaskInProject,
                ProjectPermissionEnum.EditTaskAssignToMe,
                ProjectPermissionEnum.EditAllTaskAssignMeInProject
            ) || mPresenter.taskDetail?.ownerID == MISACommon.cacheUser.userID || mPresenter.taskDetail?.assignerID == MISACommon.cacheUser.userID
        )
        requireView().findViewById<RecyclerView>(R.id.rcvCustomField).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rcvCustomField).adapter = customFieldAdapter
    }



    // Sets up the RecyclerViews for sub-tasks, attachments, comment attachments, the activity log
    // and the checklist, with their callbacks.
    private fun initRecyclerView() {
        // Sub-task list. After a drag, onUpdate sends the task ids in their new order to
        // updateSortOrderTask.
        subTaskAdapter = TaskDetailChildTaskAdapter(mActivity, null, object : TaskDetailChildTaskAdapter.ItemListener {
            override fun onUpdate() {
                val listSubTask = arrayListOf<Int>()
                subTaskAdapter.items?.forEach {
                    it?.taskID?.let { taskID ->
                        listSubTask.add(taskID.toInt())
                    }
                }
                mPresenter.updateSortOrderTask(listSubTask)
            }
        }, { subTask, action, _ ->
            when (action) {
                SubTaskActionEnum.CLICK_ITEM -> {
                    context?.let { it1 -> MISACommon.hideKeyBoard(it1) }
                    // Rows not yet saved have no id and do nothing when tapped.
                    if (subTask?.taskID == null) return@TaskDetailChildTaskAdapter

                    TaskBusiness.navigateToTaskDetail(
                        mActivity,
                        subTask.taskID,
                        isClickChildTask = true,
                        callBack = object : UpdateTaskEntity {
                            override fun onUpdate() {
                                // Returning from the sub-task reloads this task without the
                                // loading dialog.
                                getTaskDetail(false)
                            }
                        }
                    )
                }
                SubTaskActionEnum.ACTION_IME_DONE -> {
                    // Only records that another row is wanted; the row is created when it loses
                    // focus, and onSaveTaskSuccess adds the new row.
                    shouldAddNewSubTask = true
                }
                SubTaskActionEnum.ACTION_LOST_FOCUS -> {
                    // A named row is created on the server; an empty row is removed from the list
                    // in a posted task.
                    if (!subTask?.taskName.isNullOrEmpty()) {
                        mPresenter.createTask(subTask)
                    } else {
                        requireView().findViewById<RecyclerView>(R.id.rvSubTask).post {
                            subTaskAdapter.items?.remove(subTask)
                            subTaskAdapter.notifyDataSetChanged()
                        }
                    }
                }
                SubTaskActionEnum.CHOOSE_DUE_DATE -> {
                    if (subTask?.taskID == null) return@TaskDetailChildTaskAdapter

                    // The edit-permission check runs the due date form only when editing is
                    // allowed.
                    TaskBusiness.getHasEditPermissionDetail(subTask, mActivity, EditDueDateAction(subTask, this))
                }
                // Assignee of one sub-task, after that sub-task's edit permission check.
                SubTaskActionEnum.CHOOSE_IMPLEMENTER -> {
                    if (subTask?.taskID == null) return@TaskDetailChildTaskAdapter
                    TaskBusiness.getHasEditPermissionDetail(subTask, mActivity, EditAssigneeAction(subTask, this))
                }

                // Status change of one sub-task, through FinishTaskAction after the edit
                // permission check.
                SubTaskActionEnum.CHANGE_STATUS -> {
                    if (subTask?.taskID == null) return@TaskDetailChildTaskAdapter
                    TaskBusiness.getHasEditPermissionDetail(subTask, mActivity, FinishTaskAction(this, subTask))
                }
                else -> {}
            }
        })

        fileAdapter = TaskDetailFileAdapter(mActivity, null, true, false, onMoreTap = { fileModel ->
            showMoreActionForAttachItem(fileModel)
        }, consumer = { audioPlayerView, fileModel, isDeleted ->
            if (!isDeleted) {
                if (fileModel?.masterType == 18) {// attachments of master type 18 open their web link
                    val openBrowserIntent = Intent(
                        Intent.ACTION_VIEW
                    ).setData(Uri.parse(fileModel.attachmentInformation?.webViewLink))
                    startActivity(openBrowserIntent)
                    return@TaskDetailFileAdapter
                }
                if (fileModel?.fileMimeType == FileMimeTypeEnum.AUDIO) {
                    // Audio with a download link plays in place, after every other item is marked
                    // stopped. Without a link a public token is fetched first and PlayAudioAction
                    // plays it.
                    if (!fileModel.linkDownload.isNullOrEmpty()) {
                        fileAdapter.data?.forEach {
                            it?.isAudioStopped = true
                        }
                        fileModel.isAudioStopped = false
                        fileAdapter.notifyDataSetChanged()
                        audioPlayerView.setAudioData(fileModel)
                        audioPlayerView.play()
                    } else {
                        mPresenter.getToken(
                            TokenDownloadPublicMultipleParam(
                                fileId = fileModel.fileId,
                                tenantCode = AppPreferences.getCacheUser().tenantCode
                            ), PlayAudioAction(this, fileModel, audioPlayerView)
                        )
                    }
                } else {
                    // Other files open in the full viewer at their index in the list, -1 when not
                    // found, with the task passed as JSON.
                    val fileList = fileAdapter.items
                    val index = fileList?.indexOf(fileModel) ?: -1
                    val anotherDetail = mPresenter.taskDetail ?: TaskDetailEntity()
                    //Open ViewImageFullActivity
                    ViewImageFullActivity.start(
                        mActivity,
                        fileModel,
                        fileList,
                        index,
                        taskID,
                        taskDetailEntity = MISACommon.convertObjectToJson(anotherDetail)
                    )
                }
            }
        })

        // Files attached to the comment being written. Removal drops the item from the list and
        // from listAttachCommentAdd, matching by file id when both sides have one and by name
        // otherwise, and removes only the first match.
        fileCommentAdapter = TaskDetailFileAdapter(mActivity, null, false, true, consumer = { audioPlayerView, fileModel, isDeleted ->
            if (isDeleted) {
                // deleteFile
                fileCommentAdapter.items?.remove(fileModel)
                fileCommentAdapter.notifyDataSetChanged()
                for (item in listAttachCommentAdd) {
                    if (fileModel?.fileId != null && item?.fileID != null) {
                        if (item.fileID != fileModel.fileId) continue
                        listAttachCommentAdd.remove(item)
                        break
                    } else {
                        if (item?.fileName != fileModel?.fileName) continue
                        listAttachCommentAdd.remove(item)
                        break
                    }
                }
                if (!listAttachEditSave.isNullOrEmpty()) {
                    // Files of an edited comment are marked state 3 instead of being removed from
                    // listAttachEditSave.
                    listAttachEditSave?.firstOrNull { it?.attachmentID == fileModel?.fileId }?.state = 3
                }
                //Nếu xoá áp dụng disable = true, nhưng mà nếu xoá hết hết các file thì chỉ cần phải nhập text => hông xoá thì bỏ qua
                enableWriteComment(!(fileCommentAdapter.items.isNullOrEmpty() && requireView().findViewById<EditText>(R.id.edComment).text.toString().isEmpty()))
            } else {

                if (fileModel?.masterType == 18) {// attachments of master type 18 open their web link
                    val openBrowserIntent = Intent(
                            Intent.ACTION_VIEW
                    ).setData(Uri.parse(fileModel.attachmentInformation?.webViewLink))
                    startActivity(openBrowserIntent)
                    return@TaskDetailFileAdapter
                }

                //open fullPhoto
                val listFullPhoto = fileCommentAdapter.items
                val index = listFullPhoto?.indexOf(fileModel) ?: -1
                // The viewer opens only when the item is still in the list.
                if (index in 0 until (listFullPhoto?.size ?: 0)) {
                    val anotherDetail = mPresenter.taskDetail ?: TaskDetailEntity()
                    ViewImageFullActivity.start(
                            mActivity,
                            fileModel,
                            listFullPhoto,
                            index,
                            taskID,
                            taskDetailEntity = MISACommon.convertObjectToJson(anotherDetail)
                    )
                }
            }
        })
        fileCommentAdapter.items = ArrayList()
        // Sub-task rows can be dragged to reorder but not swiped.
        val callback = SwipeAndDragHelper(
            subTaskAdapter,
            isSwipeEnabled = false,
            isDragEnabled = true
        )
        val itemTouchHelper = ItemTouchHelper(callback)
        subTaskAdapter.touchHelper = itemTouchHelper
        itemTouchHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rvSubTask))

        val clickLogListener: (TaskActivityLogEntity?) -> Unit = click@{
            // Only comments react to taps; isTaskComment may arrive as true or as 1.0, and both
            // count.
            if (it != null && it.isTaskComment == true || it != null && it.isTaskComment == 1.0) {
                // The dialog learns whether the user may delete other people's comments and
                // whether this comment is their own.
                val hasRemoveComment = MISACommon.hasTaskPermissionV2(
                    task = mPresenter.taskDetail,
                    permission = TaskPermissionEnum.DeleteOtherPeopleComment,
                    context = context
                )

                val isCommentYourSelf =
                    it.userID == userLogin.userID

                DialogCommentAction(hasRemoveComment, isCommentYourSelf).setConsumer(
                    CommentActionHandler(this, it)
                ).show(parentFragmentManager)
            }
        }

        // Links in log entries open in another installed app when its launch intent exists, with
        // the link as an extra and request code 200; otherwise the link opens with ACTION_VIEW.
        logAdapter = TaskDetailActivityAdapter(mActivity, null, clickLogListener, { link ->
            // Lấy đối tượng PackageManager từ context
            val packageManager: PackageManager? = context?.packageManager

// Tạo Intent từ tên đầy đủ của ứng dụng bạn muốn mở
            val intent: Intent? =
                packageManager?.getLaunchIntentForPackage("vn.com.cyretro.amis")

// Kiểm tra xem Intent có khả dụng hay không
            if (intent != null) {
// Gọi Intent để mở ứng dụng
                intent.flags = 0
                intent.action = "ActionViewProcessFromTMS"
                intent.putExtra("ProcessLink", link)
                intent.setClassName("vn.com.cyretro.amis", "com.cyretro.amis.screen.main.MainActivity")
                intent.addFlags(
                    FLAG_ACTIVITY_CLEAR_TOP
                )
                startActivityForResult(intent, 200)
            } else {
                val uri = Uri.parse(link)
                val i = Intent(ACTION_VIEW, uri)
                startActivity(i, null)
            }
        })
        // The adapter renders with the task id and entity; getDetailSuccess updates both after
        // each load.
        logAdapter.taskDetailId = taskID
        // The reaction callback either shows who reacted or sends the chosen reaction to the
        // presenter.
        logAdapter.reactionConsumer = { entities, listUserReaction, isShowList ->
            if (isShowList) {
                ReactionBottomSheet(listUserReaction).show(parentFragmentManager)
            } else {
                if (entities != null) {
                    mPresenter.reaction(entities)
                }
            }
        }
        logAdapter.taskDetailEntity = mPresenter.taskDetail ?: TaskDetailEntity()
        logAdapter.onClickReplyComment = object : TaskDetailActivityAdapter.OnClickReplyComment{
            override fun onClickReplyComment(data: TaskActivityLogEntity) {
                // The draft is cleared before the parent is set, because clearDataComment also
                // resets parentComment.
                clearDataComment()
                parentComment = data
                showViewComment()
            }

            override fun onClickViewHistoryComment(data: TaskActivityLogEntity) {
                // The history sheet opens only for entries that have a comment id.
                val historySheet = data.taskCommentID?.toInt()?.let {
                    HistoryCommentBottomSheet.newInstance(data, mPresenter.taskDetail ?: TaskDetailEntity())
                }
                val fragmentManager = parentFragmentManager
                historySheet?.show(fragmentManager, historySheet.tag)
            }

        }
        // Attachments inside log entries open through openFile.
        logAdapter.consumerFileModel = {
            openFile(it)
        }

        requireView().findViewById<RecyclerView>(R.id.rvSubTask).adapter = subTaskAdapter
        requireView().findViewById<RecyclerView>(R.id.rvSubTask).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        requireView().findViewById<RecyclerView>(R.id.rvBackground).adapter = fileAdapter
        requireView().findViewById<RecyclerView>(R.id.rvBackground).layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        requireView().findViewById<RecyclerView>(R.id.rvFileComment).adapter = fileCommentAdapter
        requireView().findViewById<RecyclerView>(R.id.rvFileComment).layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        // No refresh listener on the log list itself; the screen's SwipeRefreshLayout handles
        // refresh.
        rvLog.setAdapter(logAdapter).setRefreshListener(null).setItemDecoration(BottomDecoration(mActivity)).build()
        // Checklist edits go through the debouncing checklistListener.
        checkListAdapter = TaskCheckListAdapter(mActivity, checklistListener)
        requireView().findViewById<RecyclerView>(R.id.rcvCheckList).layoutManager = LinearLayoutManager(mActivity)
        checkListAdapter.setData(arrayListOf())
        requireView().findViewById<RecyclerView>(R.id.rcvCheckList).adapter = checkListAdapter
        // Checklist rows can be dragged as well.
        val swipeAndDragHelper = SwipeAndDragHelper(checkListAdapter, isSwipeEnabled = false, isDragEnabled = true)
        val touchHelper = ItemTouchHelper(swipeAndDragHelper)
        checkListAdapter.touchHelper = touchHelper
        touchHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rcvCheckList))
    }



    /**
     * Horizontal avatar list of people involved, starting empty.
     */
    private fun initRecyclerViewPeopleRelate() {
        requireView().findViewById<RecyclerView>(R.id.rvPeopleRelate).layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        adapterPeopleRelate = context?.let { PeopleRelateAdapter(it) }
        adapterPeopleRelate?.setNewData(arrayListOf())
        requireView().findViewById<RecyclerView>(R.id.rvPeopleRelate).adapter = adapterPeopleRelate
    }



    /**
     * @comment: khởi tạo status approval
     */
    private fun initStatusApproval(status: Int?) {
        // Approved and rejected states show the approval's edit time; any other state shows
        // "waiting" and the approval due date, with the hour only when isSelectEndTime is true, or
        // no date when none is set.
        when (status) {
            ETaskApprovalStatus.APPROVED.code -> {
                requireView().findViewById<TextView>(R.id.tvApprovalStatus).text =
                    getString(R.string.approved)
                requireView().findViewById<AppCompatImageView>(R.id.ivApprovalStatus).setPadding(5, 5, 5, 5)
                requireView().findViewById<AppCompatImageView>(R.id.ivApprovalStatus).setImageResource(R.drawable.ic_check_w)

                requireView().findViewById<TextView>(R.id.tvApprovalDate).visible()
                requireView().findViewById<TextView>(R.id.tvApprovalDate).text = taskApproval?.editVersion?.toDate("dd/MM/yyyy HH:mm")
            }
            ETaskApprovalStatus.REJECT_APPROVAL.code -> {
                requireView().findViewById<TextView>(R.id.tvApprovalStatus).text =
                    getString(R.string.approval_decline)
                requireView().findViewById<AppCompatImageView>(R.id.ivApprovalStatus).setPadding(5, 5, 5, 5)
                requireView().findViewById<AppCompatImageView>(R.id.ivApprovalStatus).setImageResource(R.drawable.ic_cancel_w_r)
                requireView().findViewById<TextView>(R.id.tvApprovalDate).visible()
                requireView().findViewById<TextView>(R.id.tvApprovalDate).text = taskApproval?.editVersion?.toDate("dd/MM/yyyy HH:mm")

            }
            else -> {
                requireView().findViewById<TextView>(R.id.tvApprovalStatus).text =
                    getString(R.string.waiting_approval)
                requireView().findViewById<AppCompatImageView>(R.id.ivApprovalStatus).setPadding(0, 0, 0, 0)
                requireView().findViewById<AppCompatImageView>(R.id.ivApprovalStatus).setImageResource(R.drawable.ic_waiting_approval)


                if (taskApproval?.dueDate.isNullOrEmpty()){
                    requireView().findViewById<TextView>(R.id.tvApprovalDate).visibility = View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.tvApprovalDate).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvApprovalDate).text = "${getString(R.string.approval_due_date)}: ${DateTimeUtil.getTimeFormatFromString(taskApproval?.dueDate, if (taskApproval?.isSelectEndTime == true) "dd/MM/yyyy HH:mm" else "dd/MM/yyyy")}"

                }


            }

        }
    }

    /**
     * @comment: navigate choise ngay cho customfield
     */
    fun navigateChooseDate(chooseHour: Boolean, customField: CustomField) {
        //Date cần binding lên
        try {
            // Starting date for the picker: now when the field is empty, else the stored value
            // parsed as a date, or as date and time for date-time fields. A value that fails to
            // parse falls back to now.
            var selectedTimeFrom = if (customField.customFieldValue.isNullOrEmpty())
                Date()
            else DateTimeUtil.convertStringToDate(
                customField.customFieldValue ?: "",
                format = "dd/MM/yyyy"
            )


            if (mPresenter.isTypeDateTime(customField)) {
                selectedTimeFrom =
                    if (customField.customFieldValue.isNullOrEmpty())
                        Date()
                    else
                        DateTimeUtil.convertStringToDate(
                            customField.customFieldValue ?: "",
                            format = "dd/MM/yyyy HH:mm"
                        )
            }
            addFragment(
                ChooseTimeFragment.newInstance(
                    selectedTimeFrom ?: Calendar.getInstance().time,
                    selectedTimeFrom ?: Calendar.getInstance().time,
                    chooseHour,
                    object : ChooseTimeFragment.IChooseTimeListener {
                        override fun onDone(fromTime: Calendar?, toTime: Calendar?) {
                            // The result is formatted the way it is parsed above, so a date-time
                            // field stores "dd/MM/yyyy HH:mm".
                            val value = DateTimeUtil.convertDateToString(
                                fromTime?.time, if (mPresenter.isTypeDateTime(
                                        customField
                                    )
                                ) "dd/MM/yyyy HH:mm" else "dd/MM/yyyy"
                            )
                            val customFieldUpdate = CustomFieldUpdate(
                                customField.customFieldID ?: 0, customField.customFieldName,
                                customField.dataType ?: EnumCustomFieldDataType.TEXT.value,
                                value
                            )
                            // Sent to the server first, then shown locally.
                            postCustomField(customFieldUpdate)
                            customField.customFieldValue = value
                            customFieldAdapter.notifyDataSetChanged()
                        }
                    })
            )
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    /**
     * @comment: khi chọn ảnh xong
     */
    fun onChooseImageDone(listImages: ArrayList<FileModel>) {
        // Uploads only items without a fileId, that is new files, into the comment list or the
        // task documents according to isAttachComment, making the target list visible first.
        try {
            if (isAttachComment) {
                if (requireView().findViewById<RecyclerView>(R.id.rvFileComment).visibility != View.VISIBLE)
                    requireView().findViewById<RecyclerView>(R.id.rvFileComment).visibility = View.VISIBLE
                mPresenter.uploadFile(mPresenter.taskDetail, listImages.filter { t -> t?.fileId == null } as ArrayList<FileModel>, true)
            } else {
                if (requireView().findViewById<LinearLayout>(R.id.lnDocument).visibility != View.VISIBLE)
                    requireView().findViewById<LinearLayout>(R.id.lnDocument).visibility = View.VISIBLE
                mPresenter.uploadFile(mPresenter.taskDetail, listImages.filter { t -> t?.fileId == null } as ArrayList<FileModel>, false)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Passes the chosen images as JSON to the sign-document upload screen, together with the
     * task's existing attachments.
     */
    fun onChooseImageUploadDoneSign(listImages: ArrayList<FileModel>) {
        try {
            AloneFragmentActivity.with(mActivity).parameters(
                UploadSignDocumentFragment.newBundle(taskID, imageList = listImages.toJson(), fileType = EFileType.IMAGE.code,fileCloneList = mPresenter.taskDetail?.attachments)
            ).start(UploadSignDocumentFragment::class.java)

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }



    /**
     * Stops the spinner at once, reloads the task and restarts the current tab from page 1.
     */
    private fun onSwipeRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swSwipeRefreshLayout).isRefreshing = false
        getTaskDetail(true)
        isRefresh = true
        if (isShowAllActivity) {
            taskLogSize = 0
            getTaskLogByTaskID()
        }
        else {
            commentSize = 0
            getTaskComment()
        }

        rvLog.clear()
    }

    /**
     * @comment: Mở file
     */
    private fun openFile(fileModel: FileModel?) {
        // Opens an already downloaded file, otherwise downloads it and opens it when finished. Any
        // error opens the local path in the default viewer.
        try {
            val file = File(dirPath + '/' + fileModel?.fileId)

            if (MISACommon.isFileExist(file)) {
                val intent: Intent = MISACommon.getIntentViewFile(
                    mActivity,
                    file
                )
                startActivity(intent)
            } else {
                try {
                    if (!(mActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                        ActivityCompat.requestPermissions(
                            mActivity,
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            ViewImageFullActivity.REQUEST_DOWNLOAD
                        )
                        if (fileModel != null) {
                            startDownload(fileModel, false)
                        }
                    } else {
                        if (fileModel != null) {
                            startDownload(fileModel, false)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        } catch (e: Exception) {
            MISACommon.handleException(e)
            val file = File(dirPath + '/' + fileModel?.fileId)
            val intent: Intent = MISACommon.getIntentViewFileDefault(
                mActivity, file
            )
            startActivity(intent)

        }
    }

    /**
     * @comment: toggle show all activity
     */
    private fun onLogToggleClick() {
        // In comment mode, leaving a notification's thread clears the list and forgets the comment
        // id, so later pages load normally.
        if (isShowAllActivity)
            getTaskLogByTaskID()
        else {
            if (taskCommentID != null && taskCommentID != 0) rvLog.clear()
            taskCommentID = null
            getTaskComment()
        }
    }

    // Opens the executor chooser for related people in implementer mode
    private fun onChooseExecutorRelateClick() {
        chooseExecutorRelate(true)
    }

    /**
     * Starts the bulk due date flow for sub-tasks.
     */
    private fun onChooseDueDateSubTaskClick() {
        showChooseDueDateForSubTask()
    }

    /**
     * @comment: mở gallery
     */
    fun openGallery(isAttachComment: Boolean, taskID: Int?) {
        // Needs the CommentTask permission. The taskID argument reaches showChooseImage as its
        // crop mode; processOpenFile passes an EnumEnableCropImage type here.
        try {
            this.isAttachComment = isAttachComment
            checkPermissionTask(TaskPermissionEnum.CommentTask) { showChooseImage(taskID) }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Merges one edited field into listCustomFieldWithDataForUpdate with processParamCustomField,
     * then sends the whole list as JSON and marks custom fields as changed.
     */
    fun postCustomField(customFieldUpdate: CustomFieldUpdate) {
        if (listCustomFieldWithDataForUpdate == null) {
            listCustomFieldWithDataForUpdate = arrayListOf()
        }

        customFieldUpdate.isShow = true
        TaskBusiness.processParamCustomField(
            listCustomFieldWithDataForUpdate,
            customFieldUpdate,
            listConfigCustomViewForDisplay
        )
        currentUpdateField = customFieldUpdate
        GsonBuilder().disableHtmlEscaping().create()
        mPresenter.updateField(
            mPresenter.taskDetail,
            UpdateCustomFieldParam(Gson().toJson(listCustomFieldWithDataForUpdate))
        )
        isChangeCustomFieldValue = true
    }


    /**
     * Shows who the current user forwarded the approval to, while nobody has approved or there is
     * no status yet. The forward is read from the user's approvalChildIDsJson; the row hides when
     * that is empty, and the cancel link asks for confirmation before taking the forward back.
     */
    private fun processApprovalForward(approvalUsers: ArrayList<TaskApprovalUser>?) {
        try {
            if (mPresenter.responseDataDetail?.taskApprovalStatus == ETaskApprovalStatus.NO_ONE_HAS_APPROVED.code || mPresenter.responseDataDetail?.taskApprovalStatus == ETaskApprovalStatus.NONE.code) {
                // Only the current user's own forward is considered.
                val json = approvalUsers?.firstOrNull { it?.userID == MISACommon.getCacheUser().userID }?.approvalChildIDsJson
                if (json.isNullOrEmpty()) {
                    requireView().findViewById<LinearLayout>(R.id.lnApprovalForward).gone()
                } else {
                    requireView().findViewById<LinearLayout>(R.id.lnApprovalForward).visible()
                }

                val userForward = json?.let {
                    MISACommon.convertJsonToObject(it, TaskApprovalUser::class.java)
                }
                requireView().findViewById<AvatarView>(R.id.ivAvatarForward).setTextAvatar(
                    userForward?.fullName,
                    MISACommon.getUserAvatarColor(Member(userID = userForward?.userID), mActivity)
                )
                    .setAvatarFromId(userForward?.userID)
                requireView().findViewById<AppCompatTextView>(R.id.tvApprovalNameForward).text = userForward?.fullName
                requireView().findViewById<AppCompatTextView>(R.id.tvCancelApprovalForward).onClick {
                    DialogMessage.newInstance(
                        "",
                        String.format(getString(R.string.forward_cancel), userForward?.fullName)
                    )
                        .apply {
                            // Accepting takes the forward back from that user.
                            userForward?.let {
                                onClickAccept = UnAuthorizedApprovalListener(this@TaskDetailFragment, it)
                            }
                        }.show(parentFragmentManager)
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * clone task
     */
    internal fun processCloneTask() {
        // Opens the clone screen with the current detail; taskOriginal keeps the first detail that
        // was cloned.
        try {
            if (taskOriginal == null) {
                taskOriginal = mPresenter.taskDetail
            }
            AloneFragmentActivity.with(mActivity)
                .parameters(CloneTaskFragment.newBundle(mPresenter.taskDetail))
                .start(CloneTaskFragment::class.java)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * process custom field not in project
     */
    private fun processCustomFieldNotInProject() {
        // Fits stored values onto the fields of the task's project. With no pending list, values
        // are parsed from the task's customFieldValue, and nothing happens when that is empty. A
        // stored value is copied into a project field with another id but the same type and name;
        // list fields must also have the same options JSON. A display entry is then added when no
        // visible top-level field with that type and name exists, or for lists none with the same
        // options.
        try {
            if (listCustomFieldWithDataForUpdate.isNullOrEmpty()) {
                if (mPresenter.taskDetail?.customFieldValue.isNullOrEmpty()) {
                    return
                } else {
                    val listType = object : TypeToken<ArrayList<CustomFieldUpdate>>() {}.type
                    listCustomFieldWithDataForUpdate =
                        MISACommon.convertJsonToList(
                            mPresenter.taskDetail?.customFieldValue ?: "",
                            listType
                        )
                }
            }
            listCustomFieldWithDataForUpdate?.forEach { field ->
                mPresenter.responseDataDetail?.projectCustomField?.forEach {
                    if (it.customFieldID != field.customFieldID &&
                        it.dataType == field.currentDataType &&
                        it.customFieldName == field.customFieldName
                    ) {
                        // Non-list fields copy value, detail id and permissions; list fields copy
                        // only when the options match.
                        if (field.currentDataType != EnumCustomFieldDataType.LIST.value) {
                            it.customFieldTaskDetailID = field.customFieldTaskDetailID
                            it.customFieldValue = field.taskValue
                            it.permissions = field.permissions ?: ""
                            it.permissionsView = field.permissionsView
                            it.returnFormulaType = field.returnFormulaType

                        } else {
                            if (it.value == field.listDataInList) {
                                it.customFieldValue = field.taskValue
                                it.permissions = field.permissions ?: ""
                                it.permissionsView = field.permissionsView
                                it.returnFormulaType = field.returnFormulaType
                                it.value = field.listDataInList
                            }
                        }

                    }
                }
                if (field.currentDataType != EnumCustomFieldDataType.LIST.value) {
                    if (listConfigCustomViewForDisplay.filter { it.dataType == field.currentDataType }
                            .filter { it.customFieldName == field.customFieldName }
                            .filter { it.parentID == null }.filter { it.isShow == true }
                            .isEmpty() && field.isShow == true
                    ) {
                        // Added as a display entry built from the stored value's settings.
                        listConfigCustomViewForDisplay.add(
                            CustomField(
                                customFieldID = field.customFieldID,
                                dataType = field.currentDataType,
                                customFieldName = field.customFieldName,
                                value = field.listDataInList,
                                defaultValue = field.taskValue,
                                customFieldTaskDetailID = field.customFieldTaskDetailID,
                                permissions = field.permissions ?: "",
                                permissionsView = field.permissionsView,
                                returnFormulaType = field.returnFormulaType,
                                isShow = field.isShow,
                                taskValueMultiID = field.taskValueMultiID
                            )
                        )
                    }
                } else {
                    if (!field.listDataInList.isNullOrEmpty()) {
                        if (listConfigCustomViewForDisplay.filter { it.dataType == field.currentDataType }
                                .filter { it.customFieldName == field.customFieldName }
                                .filter { it.isShow == true }
                                .filter { it.value == field.listDataInList }.isEmpty()
                        ) {
                            listConfigCustomViewForDisplay.add(
                                CustomField(
                                    customFieldID = field.customFieldID,
                                    dataType = field.currentDataType,
                                    customFieldName = field.customFieldName,
                                    value = field.listDataInList,
                                    isShow = true,
                                    defaultValue = field.taskValue,
                                    permissions = field.permissions ?: "",
                                    permissionsView = field.permissionsView,
                                    returnFormulaType = field.returnFormulaType
                                )
                            )
                        }
                    }
                }
                // Drop the first displayed field matching a project field that is hidden or not viewable
                mPresenter.responseDataDetail?.projectCustomField?.forEach {
                    // This pass runs once for every stored value.
                    for (el in listConfigCustomViewForDisplay) {
                        if (el.dataType == it.dataType && el.customFieldName == it.customFieldName) {
                            if (it.isShow == false || !MISACommon.checkPerViewCustomFieldInTask(
                                    mPresenter.listProject?.firstOrNull { project -> project?.projectID == mPresenter.taskDetail?.projectID },
                                    el, mPresenter.responseDataDetail
                                )
                            ) {
                                listConfigCustomViewForDisplay.remove(el)
                                break
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }






    /**
     * Deleting needs an editable task and any one of three delete permissions; the menu closes
     * before the confirmation appears.
     */
    internal fun processDeleteTask() {
        try {
            TaskBusiness.getHasEditPermissionDetail(mPresenter.taskDetail, mActivity) {
                if (!MISACommon.hasTaskPermissionV2(mPresenter.taskDetail,
                        TaskPermissionEnum.DeleteAllTaskAssignMeInProject,
                        context
                    )
                    && !MISACommon.hasTaskPermissionV2(
                        mPresenter.taskDetail,
                        TaskPermissionEnum.DeleteTask,
                        context
                    )
                    && !MISACommon.hasTaskPermissionV2(
                        mPresenter.taskDetail,
                        TaskPermissionEnum.DeleteAllTaskInProject,
                        context
                    )
                ) {
                    showToastError(getString(R.string.no_permission))
                } else {
                    detailDialog?.dismissAllowingStateLoss()
                    DialogConfimrMessage.newInstance(
                        getString(R.string.delete_task),
                        getString(R.string.confirm_delete_task),
                        getString(R.string.delete),
                        getString(R.string.no),
                        // The task is read when the user confirms, not when the dialog opens.
                        DeleteTask2Action(this)
                    ).show(parentFragmentManager)
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Both branches open the file chooser, differing only in whether the file becomes a comment
     * attachment.
     */
    internal fun processOpenAttach(isAttachComment: Boolean) {
        try {
            checkPermissionTask(TaskPermissionEnum.CommentTask) {
                mActivity.requestPermissionCamerasOrFile(object : DexterRequestPermissionListener {
                    override fun afterGrantPermission() {
                        try {
                            if (isAttachComment) {
                                ChooseAttachFileAction(
                                    this@TaskDetailFragment, true
                                ).invoke()
                            } else {
                                ChooseAttachFileAction(this@TaskDetailFragment, false).invoke()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun afterDeniedPermission() {
                    }
                })
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * The same for the camera; camera and file permissions are requested first.
     */
    internal fun processOpenCamera(isCamComment: Boolean) {
        try {
            checkPermissionTask(TaskPermissionEnum.CommentTask) {
                mActivity.requestPermissionCamerasOrFile(object : DexterRequestPermissionListener {
                    override fun afterGrantPermission() {
                        try {
                            if (isCamComment) {
                                CaptureImageAction(this@TaskDetailFragment, true).invoke()
                            } else {
                                CaptureImageAction(this@TaskDetailFragment, false).invoke()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun afterDeniedPermission() {
                    }
                })
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Camera, gallery and documents are attached to the task, not to a comment; other choices do
     * nothing.
     */
    internal fun processOpenFile() {
        DialogFileUpload(getString(R.string.add_document))
            .setConsumer { fule ->
                when (fule) {
                    FileUpLoadEnum.CAMERA -> {
                        processOpenCamera(false)
                    }
                    FileUpLoadEnum.GALLERY -> {
                        openGallery(false, EnumEnableCropImage.IMAGE_NO_COMMENT.type)
                    }
                    FileUpLoadEnum.DOCUMENT -> {
                        processOpenAttach(false)
                    }
                    else -> {
                    }
                }
            }.show(childFragmentManager)
    }

    /**
     * Reminders need a due date that is not in the past; a due date equal to now is allowed. The
     * reminder screen gets the task, its id and the shared remind setting.
     */
    internal fun processRemindTask() {
        try {
            checkPermissionTask(TaskPermissionEnum.EditRemindTask) {
                if (mPresenter.taskDetail?.endDate == null) {
                    showToastError(getString(R.string.error_choose_due_date_for_remind))
                    return@checkPermissionTask
                }
                if (DateTimeUtil.getDateFromString(mPresenter.taskDetail?.endDate).isBeforeNow && !DateTimeUtil.getDateFromString(
                        mPresenter.taskDetail?.endDate
                    ).isEqualNow
                ) {
                    showToastError(getString(R.string.validate_end_date_reminder))
                    return@checkPermissionTask
                } else {
                    val listTaskRemind = mPresenter.taskDetail?.reminders?.let {
                    MISACommon.convertJsonToList<RemindTask>(it,
                        object : TypeToken<ArrayList<RemindTask>>() {}.type )
                    }
                    val taskRemind = listTaskRemind?.lastOrNull()


                    AloneFragmentActivity.with(mActivity)
                        .parameters(
                            TaskRemindFragment.newBundle(
                                mPresenter.taskDetail,
                                taskID,
                                mTaskRemindSetting
                            )
                        )
                        .start(TaskRemindFragment::class.java)
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }


    internal fun processSendRequestApproval() {
        try {
            // A finished task cannot be sent for approval.
            if (mPresenter.taskDetail?.status == TaskStatusEnum.DONE.codeInt) {
                showToastError(getString(R.string.require_approval))
            } else {
                // Without approvals, the presenter validates first and the add screen opens from
                // its callback; with approvals, the list screen opens. Both paths need
                // EditApprovalsTask.
                if (mPresenter.taskDetail?.approvals == null || mPresenter.taskDetail?.approvals!!.isEmpty()) {
                    mPresenter.checkValidateSendApproval(mPresenter.taskDetail?.project?.projectID,mPresenter.taskDetail?.taskID){
                        checkPermissionTask(TaskPermissionEnum.EditApprovalsTask) {
                            AloneFragmentActivity.with(mActivity).parameters(ApprovalAddAndEditFragment.newBundle(mPresenter.taskDetail?.project?.projectID,null,taskID)).start(ApprovalAddAndEditFragment::class.java)
                        }
                    }
                } else
                    checkPermissionTask(TaskPermissionEnum.EditApprovalsTask) {
                        AloneFragmentActivity.with(mActivity)
                            .parameters(ApprovalListFragment.newBundle(mPresenter.taskDetail))
                            .start(ApprovalListFragment::class.java)

                    }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Toggles the archive state. An archived task goes back to Active, after confirmation when it
     * has sub-tasks, and declining only closes the menu. A task with no status or an Active one is
     * stored. Each change sets isChange.
     */
    internal fun processStoreTask() {
        try {
            if (mPresenter.taskDetail?.taskStatus != null && mPresenter.taskDetail?.taskStatus != TaskArchiveEnum.Active.code) {
                if (mPresenter.responseDataDetail?.taskChilds == null || mPresenter.responseDataDetail?.taskChilds?.isEmpty()!!) {
                    mPresenter.taskDetail?.taskStatus = TaskArchiveEnum.Active.code
                    mPresenter.taskArchive(
                        TaskArchiveParam(
                            mPresenter.taskDetail?.projectID, mPresenter.taskDetail?.taskID,
                            mPresenter.taskDetail?.taskStatus
                        )
                    )
                    detailDialog?.dismissAllowingStateLoss()
                    isChange = true
                } else {
                    DialogConfimrMessage.newInstance(
                        null,
                        getString(R.string.warning_store),
                        acceptConsumer = {
                            mPresenter.taskDetail?.taskStatus = TaskArchiveEnum.Active.code
                            mPresenter.taskArchive(
                                TaskArchiveParam(
                                    mPresenter.taskDetail?.projectID, mPresenter.taskDetail?.taskID,
                                    mPresenter.taskDetail?.taskStatus
                                )
                            )
                            detailDialog?.dismissAllowingStateLoss()
                            isChange = true

                        }, declineConsumer = {
                            detailDialog?.dismissAllowingStateLoss()


                        }, colorTextAccept = R.drawable.bg_accept_blue_selector
                    ).show(parentFragmentManager)
                }
            } else {
                mPresenter.taskDetail?.taskStatus = TaskArchiveEnum.Store.code
                mPresenter.taskArchive(
                    TaskArchiveParam(
                        mPresenter.taskDetail?.projectID, mPresenter.taskDetail?.taskID,
                        mPresenter.taskDetail?.taskStatus
                    )
                )
                detailDialog?.dismissAllowingStateLoss()
                isChange = true
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Rebuilds the editor text with each mention name in blue and puts the cursor at position.
     * Every occurrence of a name is wrapped, so "An met An" with a mention of An colours both.
     */
    private fun processTextWithListMention(comment: String, position: Int) {
        try {
            var commentTemp = comment
            listMentionTemp.forEach {
                if (!it.fullName.isNullOrEmpty()) {
                    commentTemp = commentTemp.replace(
                        oldValue = it.fullName!!,
                        newValue = "<font color = '#2196F3'>${it.fullName!!}</font>"
                    )
                }
            }
            requireView().findViewById<EditText>(R.id.edComment)
                .setText(HtmlCompat.fromHtml(commentTemp, HtmlCompat.FROM_HTML_MODE_COMPACT))
            requireView().findViewById<EditText>(R.id.edComment).setSelection(position)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }




    /**
     * Removes the first tag view whose tagID matches.
     */
    private fun removeTag(taskTagEntity: TaskTagEntity?) {
        try {
            val countChild =
                requireView().findViewById<FlexboxLayout>(R.id.flTag).flexItemCount
            for (i in 0..countChild) {
                val itemLong = requireView()
                    .findViewById<FlexboxLayout>(R.id.flTag)
                    .getFlexItemAt(i) as? ItemTagTaskDetail
                if (itemLong?.entity?.tagID == taskTagEntity?.tagID) {
                    requireView().findViewById<FlexboxLayout>(R.id.flTag).removeView(itemLong)
                    return
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal fun selectRelatePeople() {
        // Project members are fetched only when the presenter has none yet; both paths end in
        // getUserProjectSuccess, which opens the people-involved picker.
        if (mPresenter.listMember.isNullOrEmpty()) {
            mPresenter.getUserProject(ShowChooseRelateReference(this))
        } else {
            getUserProjectSuccess(ShowChooseRelateReferenceAlt(this))
        }
    }

    /**
     * Wires the send button and loads the editor. On send, the text and listMentionTemp become
     * comment HTML, the mentions become a TagUser JSON list, and a TaskDetailAddCommentEvent is
     * posted, which this fragment handles in onComment.
     */
    private fun setCommentEvent() {
        requireView().findViewById<AppCompatImageView>(R.id.ivSendComment)?.setOnClickListener {
            disableView(it)
            MISACommon.hideSoftKeyboard(mActivity)
            // Keeps the focus handler from closing the composer while sending.
            isSendComment = true

            // Lengths are refreshed from the names before the HTML is built.
            listMentionTemp.forEach {
                it.lenght = it.fullName?.length ?: 0
            }
            var commentHtml = MISACommon.convertCommentMentionToCommentHtml(
                mActivity,
                requireView().findViewById<EditText>(R.id.edComment).text.toString(),
                listMentionTemp
            )

            //TODO code hơi bị xấu ! :D
            val gson = Gson()
            val rs: ArrayList<TagUser> = arrayListOf()
            listMentionTemp.forEach {
                var userEmail = it.email
                val valueAllUser = "00000000-0000-0000-0000-000000000000"
                // The all-members mention is sent with an empty email.
                if (it.userID == valueAllUser) {
                    userEmail = ""
                }
                rs.add(
                    TagUser(
                        it.userID.orEmpty(),
                        userEmail.orEmpty(),
                        full_name = it.fullName.orEmpty()
                    )
                )
            }
            val json = gson.toJson(rs)

            // Replies attach to the root: replying to a reply with parentCommentID 10 and id 15
            // gives 10, and replying to root 10 also gives 10.
            val pcommentID: Int? = parentComment?.parentCommentID ?: parentComment?.taskCommentID
            val com = CommentEntity(
                taskID = taskId,
                activityLog = commentHtml,
                parentCommentID = pcommentID,
                attachments = "",
                tagUser = json,
                state = 2
            )
            // A new comment carries state 1 and its author; an edit keeps state 2 and the existing
            // id and attachments.
            if (commentId == 0) {
                com.state = 1
                com.userID = userLogin.userID
                com.fullName = userLogin.fullName
            } else {
                com.taskCommentID = commentId
                com.attachments = attachments
            }
            EventBus.getDefault().post(TaskDetailAddCommentEvent(this@TaskDetailFragment.taskId, com))
        }

        //kiểm tra comment đã được build mention hay chưa để set đúng text
        if (MISACommon.hasMention(comment.orEmpty())) {
            val temp =
                MISACommon.buildMention(
                    requireView().findViewById<EditText>(R.id.edComment),
                    comment.orEmpty(),
                    mActivity,
                    null
                )
            temp.forEach { member ->
                val member1 = listMention.find { it?.userID == member.userID }
                if (member1 != null) {
                    member1.lenght = member.lenght
                    member1.startPosition = member.startPosition
                    listMentionTemp.add(
                        MISACommon.cloneObject(
                            member1,
                            Member::class.java
                        ) as Member
                    )
                }
            }
        } else {
            val rs = MISACommon.removeSpecialCharacter(comment.orEmpty())
            requireView().findViewById<EditText>(R.id.edComment).setText(Html.fromHtml(rs, Html.FROM_HTML_MODE_COMPACT))
        }
        checkReplyComment()
        // Removed before adding, so the watcher is attached once even though this runs on every
        // load.
        requireView().findViewById<EditText>(R.id.edComment).removeTextChangedListener(textWC)
        requireView().findViewById<EditText>(R.id.edComment).addTextChangedListener(textWC)
    }

    /**
     * Shows related CRM records in the order configured for the project. The configuration is a
     * JSON list of layout codes; each code with a matching record gets its sortOrder from
     * CRMUtils, and the section hides when display is off or nothing matches.
     */
    private fun setLayoutCRM() {
        try {
            requireView().findViewById<LinearLayout>(R.id.crmLayout).gone()
            if (mPresenter.responseDataDetail?.taskData?.projectSettingConnect?.isDisplay == true){
                val newListCRM = arrayListOf<ListDataRelatedCRM>()
                val listDataRelatedCRM: List<String> =
                    if (mPresenter.responseDataDetail?.taskData?.projectSettingConnect?.listDataRelated.isNullOrEmpty())
                        arrayListOf()
                    else (mPresenter.responseDataDetail?.taskData?.projectSettingConnect?.listDataRelated?.let {
                        MISACommon.convertJsonToList<String>(
                            it,
                            object : TypeToken<ArrayList<String>>() {}.type
                        )
                    } ?: arrayListOf())

                // Configured order is the loop order; codes without a record are skipped.
                for (i in listDataRelatedCRM) {
                    val crm =
                        mPresenter.responseDataDetail?.taskData?.listDataRelatedCRM?.find { data -> data.layoutCode == i}
                    if (crm != null) {
                        val crm1 =
                            mPresenter.responseDataDetail?.taskData?.listDataRelatedCRM?.find { data -> data.layoutCode == i}
                        crm1?.sortOrder = CRMUtils.getSortOrder(crm1)
                        crm1?.let { newListCRM.add(it) }
                    }
                }
                requireView().findViewById<LinearLayout>(R.id.crmLayout).visibility =
                    if (newListCRM.isEmpty()) View.GONE else View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rvCRM).layoutManager =
                    LinearLayoutManager(context)
                val adapter =
                    MultiTypeAdapter()
                adapter.register(ListDataRelatedCRM::class.java, CRMDelegate())
                adapter.items = newListCRM.sortedBy { it.sortOrder }
                requireView().findViewById<RecyclerView>(R.id.rvCRM)?.adapter = adapter
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }




    /**
     * Shows the approval section: send-approval button, approval status,
     * approver avatars and the count of remaining approvers.
     */
    @SuppressLint("SetTextI18n")
    fun setViewApproval() {
        val countApproveSuccess = 0
        // The round shown comes from getFirstTaskApprovalDisplay over approvals_2.
        taskApproval = mPresenter.taskDetail?.approvals_2?.let {
            getFirstTaskApprovalDisplay(
                ArrayList(it.filterNotNull())
            )
        }
        // Rounds still in play, without cancelled or undone ones; used for the counts below.
        val listApprovalRecievedApproval =
            mPresenter.taskDetail?.approvals_2?.filter { u -> !arrayListOf(ETaskApprovalStatus.CANCEL.code, ETaskApprovalStatus.UNDO.code).contains(u?.taskApprovalStatus) }
        // The send-for-approval button shows only when approval is required, the last request was
        // rejected or none exists (-1 or null), progress is 100, the task is not done and the
        // current user is the assignee.
        requireView().findViewById<RelativeLayout>(R.id.rlSendApproval).visibility =
            if ((mPresenter.taskDetail?.isApprovalFinish == EIsApprovalFinish.HAS_APPROVAL.code) &&
                ((mPresenter.taskDetail?.taskApprovalStatus == ETaskApprovalStatus.REJECT_APPROVAL.code) ||
                        (mPresenter.taskDetail?.taskApprovalStatus == -1 ||
                                mPresenter.taskDetail?.taskApprovalStatus == null))
            ) {
                if ((mPresenter.taskDetail?.process == 100) && (mPresenter.taskDetail?.status != TaskStatusEnum.DONE.codeInt)) {
                    if (mPresenter.taskDetail?.assigneeID == userLogin.userID) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                } else {
                    View.GONE
                }
            } else {
                View.GONE
            }

        // No approvals, or a finished task: the whole block hides and nothing else is drawn.
        if (mPresenter.taskDetail?.approvals_2.isNullOrEmpty() || mPresenter.taskDetail?.statusEnum == TaskStatusEnum.DONE) {
            requireView().findViewById<LinearLayout>(R.id.clApproval).visibility = View.GONE
            return
        } else {
            requireView().findViewById<LinearLayout>(R.id.clApproval).visibility = View.VISIBLE
        }
        requireView().findViewById<AppCompatImageView>(R.id.ivApprovalStatus).setPadding(0, 0, 0, 0)
        requireView().findViewById<TextView>(R.id.tvApprovalStatus).setTextColor(
            ContextCompat.getColor(
                mActivity!!,
                R.color.textBlack
            )
        )

        val listApprovalStatus = taskApproval?.detailTaskApprovalUsers
        // Sorted in place on the presenter's data, so later readers see this order.
        if ((mPresenter.responseDataDetail?.approval?.size ?: 0) > 1) {
            mPresenter.responseDataDetail?.approval?.sortWith(
                ApprovalDescendingComparator()
            )
        }
        val approvalStatus = if (mPresenter.responseDataDetail?.approval?.firstOrNull {
                (it.taskApprovalStatus == ETaskApprovalStatus.UNDO.code)
            } != null) {
            mPresenter.responseDataDetail?.approval?.firstOrNull()?.taskApprovalStatus
        } else {
            mPresenter.responseDataDetail?.taskApprovalStatus
        }

        if (!mPresenter.responseDataDetail?.listTaskApproval.isNullOrEmpty() && mPresenter.responseDataDetail?.listTaskApproval!!.size > 1) {
            mPresenter.responseDataDetail?.listTaskApproval?.sortWith(
                ApprovalAscendingComparator()
            )
        }
        initStatusApproval(mPresenter.responseDataDetail?.taskApprovalStatus)

        val approvalJson = listApprovalStatus?.find { it?.userID == MISACommon.getCacheUser().userID }?.approvalChildIDsJson
        if (approvalJson != null) {
            val approval =
                MISACommon.convertJsonToObject(approvalJson, TaskApprovalUser::class.java)
        }

        // After a decision, approvers who forwarded are hidden. Before one, forwarding pairs are
        // collapsed: for someone else's forward, entries of the forwarder are hidden; for the
        // user's own forward, the person forwarded to is hidden while undecided, or the user's
        // entries with the same status once decided.
        if (mPresenter.responseDataDetail?.taskApprovalStatus == ETaskApprovalStatus.APPROVED.code ||
            mPresenter.responseDataDetail?.taskApprovalStatus == ETaskApprovalStatus.REJECT_APPROVAL.code
        ) {
            listApprovalStatus?.removeIf { shouldRemoveApprovalUser(it) }
        } else {
            val listApprovalStatusCopy = ArrayList<TaskApprovalUser>()
            listApprovalStatus?.forEach {
                if (it != null) {
                    listApprovalStatusCopy.add(it)
                }
            }

            listApprovalStatus?.forEach {
                if (it?.approvalChildIDsJson != null && it.approvalChildIDsJson!!.isNotEmpty()) {
                    val approvalUser = MISACommon.convertJsonToObject(
                        it.approvalChildIDsJson ?: "",
                        TaskApproval::class.java
                    )
                    if (AppPreferences.getCacheUser().userID != it.userID) {
                        listApprovalStatusCopy.removeIf { u -> isSameApprovalUser(it, u) }
                    } else {
                        if (ETaskApprovalStatus.APPROVED.code != it.status && ETaskApprovalStatus.REJECT_APPROVAL.code != it.status) {
                            listApprovalStatusCopy.removeIf { u -> isApprovalChildUser(approvalUser, u) }
                        } else {
                            listApprovalStatusCopy.removeIf { u -> isSameApprovalUserStatus(it, u) }
                        }
                    }
                }
            }

            listApprovalStatus?.clear()
            listApprovalStatus?.addAll(listApprovalStatusCopy)
        }

        requireView().findViewById<ConstraintLayout>(R.id.clApprovalDetail).visible()
        // Tapping the block opens the approval detail for this round.
        requireView().findViewById<ConstraintLayout>(R.id.clApprovalDetail).setOnClickListener {
            openApprovalDetail(this,it)
        }
        requireView().findViewById<AvatarView>(R.id.avApproval1).gone()
        requireView().findViewById<AvatarView>(R.id.avApproval3).gone()
        requireView().findViewById<AppCompatTextView>(R.id.ivCountApproval).gone()
        requireView().findViewById<AppCompatImageView>(R.id.ivRightApproval).gone()

        if (!listApprovalStatus.isNullOrEmpty()) {
            // The first approver's avatar carries a check for approved, a cross for rejected and
            // nothing otherwise.
            listApprovalStatus[0]?.let { approvalUserEntity ->
                requireView().findViewById<AvatarView>(R.id.avApproval1)
                    .setTextAvatar(
                        approvalUserEntity.fullName,
                        MISACommon.getUserAvatarColor(
                            Member(
                                userID = approvalUserEntity.userID
                            ),
                            mActivity!!
                        )
                    )
                    .setAvatarFromId(approvalUserEntity.userID)
                    .setImageCheck(
                        when (approvalUserEntity.status) {
                            ETaskApprovalStatus.APPROVED.code -> {
                                R.drawable.ic_check_w
                            }
                            ETaskApprovalStatus.REJECT_APPROVAL.code -> {
                                R.drawable.ic_cancel_w_r
                            }
                            else -> {
                                null
                            }
                        }

                    )

            }

            requireView().findViewById<AvatarView>(R.id.avApproval1).visibility = View.VISIBLE

            // The "+N" badge is considered when any round or the remaining list has several
            // approvers.
            if ((mPresenter.responseDataDetail?.listTaskApproval?.find { u -> u.level == 1 }?.detailTaskApprovalUsers?.size ?: 0) > 1 ||
                (mPresenter.responseDataDetail?.listTaskApproval?.find { u -> u.level == 0 }?.detailTaskApprovalUsers?.size ?: 0) > 1 ||
                (listApprovalRecievedApproval?.find { u -> (u?.taskApprovalStatus == ETaskApprovalStatus.NONE.code) }?.detailTaskApprovalUsers?.size
                    ?: 0) > 1 ||
                listApprovalStatus.size > 1 ||
                (listApprovalRecievedApproval?.filter { u -> (u?.level == 1) }?.size ?: 0) > 1
            ) {
                mPresenter.taskDetail?.approvals_2
                    ?.sortWith(
                        TaskApprovalLevelComparator()
                    )
                val approval =
                    if (mPresenter.responseDataDetail?.listTaskApproval.isNullOrEmpty()) {
                        mPresenter.taskDetail?.approvals_2?.find { (it?.taskApprovalStatus == ETaskApprovalStatus.NONE.code) }
                    } else {
                        mPresenter.responseDataDetail?.listTaskApproval?.find { (it.level == 1) }
                            ?: mPresenter.responseDataDetail?.listTaskApproval?.find { (it.level == 0) }
                    }
                if ((mPresenter.responseDataDetail?.taskApprovalStatus != ETaskApprovalStatus.NONE.code) &&
                    (mPresenter.responseDataDetail?.taskApprovalStatus != ETaskApprovalStatus.APPROVED.code) &&
                    (mPresenter.responseDataDetail?.taskApprovalStatus != ETaskApprovalStatus.REJECT_APPROVAL.code)
                ) {
                    // While a decision is pending, N counts the other approvers of the level-1
                    // round, else level 0, or the undecided round when no task approval list
                    // exists; four approvers show "+3". Otherwise N is the remaining list size
                    // minus one.
                    requireView().findViewById<AppCompatTextView>(R.id.ivCountApproval).text =
                        "+${(approval?.detailTaskApprovalUsers?.size ?: 1) - 1}"
                    requireView().findViewById<AppCompatTextView>(R.id.ivCountApproval).visibility =
                        if ((approval?.detailTaskApprovalUsers?.size ?: 0) > 1) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.ivCountApproval).text =
                        "+${listApprovalStatus.size - 1}"
                    requireView().findViewById<AppCompatTextView>(R.id.ivCountApproval).visibility =
                        if (listApprovalStatus.size > 1) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                }
            }
            // A level-2 round shows the arrow and the "more approvals" icon as the third avatar.
            val status2 =
                mPresenter.responseDataDetail?.listTaskApproval?.find { it.level == 2 }
            if (status2 != null) {
                requireView().findViewById<AppCompatImageView>(R.id.ivRightApproval).visible()
                requireView().findViewById<AvatarView>(R.id.avApproval3).visible()
                requireView().findViewById<AvatarView>(R.id.avApproval3)
                    .setImageResource(R.drawable.ic_more_approvals)
            } else {
                if (listApprovalStatus.size >= 2) {
                    requireView().findViewById<AvatarView>(R.id.avApproval3).visible()
                    requireView().findViewById<AvatarView>(R.id.avApproval3).tvTextAvatar.setTextColor(
                        ContextCompat.getColor(requireContext(), R.color.white)
                    )
                    if (mPresenter.responseDataDetail?.listTaskApproval?.find { it.level == 2 } == null) {
                        requireView().findViewById<AvatarView>(R.id.avApproval3).gone()
                    } else {
                        requireView().findViewById<AvatarView>(R.id.avApproval3)
                            .setImageResource(R.drawable.ic_more_approvals)
                    }
                } else {
                    requireView().findViewById<AvatarView>(R.id.avApproval3).gone()
                    requireView().findViewById<AvatarView>(R.id.avApproval3).gone()
                }
            }
        } else {
            requireView().findViewById<AvatarView>(R.id.avApproval1).gone()
            requireView().findViewById<AvatarView>(R.id.avApproval3).gone()
        }

        val paramsApproval1 = requireView().findViewById<AvatarView>(R.id.avApproval1)
            .layoutParams as LinearLayout.LayoutParams

        // Avatars overlap only when there is no level-2 approval and some approval has several approvers
        if (mPresenter.responseDataDetail?.listTaskApproval?.find { (it.level == 2) } != null ||
            ((mPresenter.responseDataDetail?.listTaskApproval?.find { (it.level == 1) }?.detailTaskApprovalUsers?.size
                ?: 0) <= 1 &&
            (mPresenter.responseDataDetail?.listTaskApproval?.find { (it.level == 0) }?.detailTaskApprovalUsers?.size
                ?: 0) <= 1 &&
            (listApprovalRecievedApproval?.find { u -> (u?.taskApprovalStatus == ETaskApprovalStatus.NONE.code) }?.detailTaskApprovalUsers?.size
                ?: 0) <= 1)
        ) {
            paramsApproval1.setMarginEnd(0)
        } else {
            paramsApproval1.setMarginEnd(resources.getDimensionPixelOffset(R.dimen._minus6sdp))
        }

        // The margin applies only when more than one approver remains.
        if ((listApprovalStatus?.size ?: countApproveSuccess) > 1) {
            requireView().findViewById<AvatarView>(R.id.avApproval1)
                .layoutParams = paramsApproval1
        }
        processApprovalForward(listApprovalStatus)

    }




    // Opens the approval detail screen for the current task and its approval
    /**
     * Once the approval is decided, an approver who forwarded it to someone else is not listed.
     */
    private fun shouldRemoveApprovalUser(user: TaskApprovalUser?): Boolean {
        // Null entries are removed as well.
        return user == null || !user.approvalChildIDsJson.isNullOrEmpty()
    }

    /**
     * The same approver as the one who forwarded.
     */
    private fun isSameApprovalUser(forwarder: TaskApprovalUser?, user: TaskApprovalUser?): Boolean {
        return forwarder?.userID != null && forwarder.userID == user?.userID
    }

    /**
     * The approver the approval was forwarded to.
     */
    private fun isApprovalChildUser(child: TaskApproval?, user: TaskApprovalUser?): Boolean {
        return child?.userID != null && child.userID == user?.userID
    }

    /**
     * The same approver as the one who forwarded, with the same decision.
     */
    private fun isSameApprovalUserStatus(forwarder: TaskApprovalUser?, user: TaskApprovalUser?): Boolean {
        return isSameApprovalUser(forwarder, user) && forwarder?.status == user?.status
    }

    /**
     * Uses the round chosen in setViewApproval.
     */
    private fun openApprovalDetail(fragment: TaskDetailFragment, view: View) {
        AloneFragmentActivity.with(fragment.mActivity)
            .parameters(ApprovalDetailFragment.newBundle(fragment.mPresenter.taskDetail, fragment.taskApproval))
            .start(ApprovalDetailFragment::class.java)
    }

    /**
     * The documents block shows the task's attachments, or hides when there are none.
     */
    private fun setViewAttachments() {
        if (mPresenter.taskDetail?.attachFiles.isNullOrEmpty()==false) {
            requireView().findViewById<LinearLayout>(R.id.lnDocument).visibility = View.VISIBLE
            fileAdapter.setItems(mPresenter.taskDetail?.attachFiles)
        } else {
            requireView().findViewById<LinearLayout>(R.id.lnDocument).visibility = View.GONE
        }
    }

    /**
     * Reads the checklist JSON into the adapter. The add icon and text are grey when the task has
     * no items and blue otherwise, and the title shows only while the adapter holds items.
     */
    private fun setViewCheckList() {
        try {
            if (mPresenter.taskDetail?.checkList == null || mPresenter.taskDetail?.checkList?.isEmpty() == true) {
                requireView().findViewById<AppCompatImageView>(R.id.ivAddCheckList).setColorFilter(Color.parseColor("#878e94"))
                requireView().findViewById<TextView>(R.id.tvAddCheckList).setTextColor(Color.parseColor("#b7b7b7"))
            } else {
                val taskItems = MISACommon.convertJsonToList<TaskChecklistEntity>(mPresenter.taskDetail?.checkList!!, object : TypeToken<ArrayList<TaskChecklistEntity>>() {}.type)
                if (taskItems != null && taskItems.isNotEmpty()) {
                    checkListAdapter.setNewData(taskItems)
                    checkListAdapter.notifyDataSetChanged()
                }
                if (taskItems.isNullOrEmpty()) {
                    requireView().findViewById<AppCompatImageView>(R.id.ivAddCheckList).setColorFilter(Color.parseColor("#878e94"))
                    requireView().findViewById<TextView>(R.id.tvAddCheckList).setTextColor(Color.parseColor("#b7b7b7"))
                } else {
                    requireView().findViewById<AppCompatImageView>(R.id.ivAddCheckList).setColorFilter(Color.parseColor("#2196f3"))
                    requireView().findViewById<TextView>(R.id.tvAddCheckList).setTextColor(Color.parseColor("#2196f3"))
                }
            }
            if (checkListAdapter.mData.isNullOrEmpty()) requireView().findViewById<AppCompatTextView>(R.id.tvTitleCheckList).gone() else requireView().findViewById<AppCompatTextView>(R.id.tvTitleCheckList).visible()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * An empty description shows the placeholder; otherwise its HTML is rendered in compact mode.
     */
    private fun setViewDescription() {
        if (mPresenter.taskDetail?.description.isNullOrEmpty()) {
            requireView().findViewById<RelativeLayout>(R.id.rlNoDataDescription).visible()
            requireView().findViewById<LinearLayout>(R.id.lnDataDescription).gone()
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rlNoDataDescription).gone()
            requireView().findViewById<LinearLayout>(R.id.lnDataDescription).visible()
        }
        requireView().findViewById<TextView>(R.id.tvTaskDescription).text = Html.fromHtml(mPresenter.taskDetail?.description ?: "", Html.FROM_HTML_MODE_COMPACT)
    }

    /**
     * Without detail or a time range nothing changes. With an end date the text is "start - end",
     * or just the end when there is no start, coloured by TaskBusiness; without one the empty row
     * shows.
     */
    fun setViewDueDate() {
        val taskDetail = mPresenter.taskDetail ?: return
        val timeRange = taskDetail.timeRange ?: return
        if (timeRange.endDate != null) {
            val textDate = StringBuilder()
            if (timeRange.startDate != null) {
                textDate.append(mPresenter.taskDetail?.textStartDate ?: "")
                textDate.append(" - ")
            }
            textDate.append(mPresenter.taskDetail?.textEndDate ?: "")
            TaskBusiness.setTextTimeColor(mActivity, requireView().findViewById<TextView>(R.id.tvDueDate), mPresenter.taskDetail, false, requireView().findViewById<AppCompatImageView>(R.id.ivDueDate))
            requireView().findViewById<TextView>(R.id.tvDueDate).text = textDate
            requireView().findViewById<RelativeLayout>(R.id.rlDueDateNoData).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rlDueDate).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rlDueDateNoData).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rlDueDate).visibility = View.GONE
        }
    }


    /**
     * Two icons encode four states: IMPORTANCE lights the important icon, URGENT the urgent one,
     * URGENT_IMPORTANCE both and NORMAL neither. A null importance leaves them unchanged.
     */
    private fun setViewHeader() {
        val taskDetail = mPresenter.taskDetail ?: return
        val importance = taskDetail.importanceEnum ?: return
        when (importance) {
            TaskImportanceEnum.IMPORTANCE -> {
                requireView().findViewById<AppCompatImageView>(R.id.ivUrgent).setImageResource(R.drawable.ic_urgent_gray)
                requireView().findViewById<AppCompatImageView>(R.id.ivImportant).setImageResource(R.drawable.ic_important)
            }
            TaskImportanceEnum.URGENT -> {
                requireView().findViewById<AppCompatImageView>(R.id.ivUrgent).setImageResource(R.drawable.ic_urgent)
                requireView().findViewById<AppCompatImageView>(R.id.ivImportant).setImageResource(R.drawable.ic_important_gray)
            }
            TaskImportanceEnum.NORMAL -> {
                requireView().findViewById<AppCompatImageView>(R.id.ivUrgent).setImageResource(R.drawable.ic_urgent_gray)
                requireView().findViewById<AppCompatImageView>(R.id.ivImportant).setImageResource(R.drawable.ic_important_gray)
            }
            TaskImportanceEnum.URGENT_IMPORTANCE -> {
                requireView().findViewById<AppCompatImageView>(R.id.ivUrgent).setImageResource(R.drawable.ic_urgent)
                requireView().findViewById<AppCompatImageView>(R.id.ivImportant).setImageResource(R.drawable.ic_important)
            }
            else -> {
            }
        }
    }

    /**
     * A finished task gets the green done banner and hides the progress picker; otherwise the
     * picker, dark text, blue percentage and plain background come back and the approval block is
     * hidden. A missing process shows "0 %".
     */
    @SuppressLint("SetTextI18n")
    fun setViewProcess() {
        requireView().findViewById<TextView>(R.id.tvProcess).text = "${mPresenter.taskDetail?.process ?: 0} %"
        if (mPresenter.taskDetail?.statusEnum == TaskStatusEnum.DONE) {
            val textColor = ContextCompat.getColor(mActivity, R.color.white)
            requireView().findViewById<AppCompatImageView>(R.id.ivStatus).gone()
            requireView().findViewById<TextView>(R.id.tvStatus).setTextColor(textColor)
            requireView().findViewById<TextView>(R.id.tvProcess).setTextColor(textColor)
            requireView().findViewById<AppCompatImageView>(R.id.ivNavProcess).setColorFilter(textColor)
            requireView().findViewById<RelativeLayout>(R.id.lnSuccess).setBackgroundColor(Color.parseColor("#d6f0da"))
            requireView().findViewById<LinearLayout>(R.id.lnChooseProcess).gone()
            requireView().findViewById<LinearLayout>(R.id.lnDoneStatus).visible()
            requireView().findViewById<TextView>(R.id.tvStatus).text = getString(R.string.status_task_success)
            return
        }

        val textColor = ContextCompat.getColor(mActivity, R.color.textBlack)
        requireView().findViewById<AppCompatImageView>(R.id.ivStatus).visible()
        requireView().findViewById<LinearLayout>(R.id.lnChooseProcess).visible()
        requireView().findViewById<LinearLayout>(R.id.lnDoneStatus).gone()
        requireView().findViewById<LinearLayout>(R.id.clApproval).gone()
        requireView().findViewById<AppCompatImageView>(R.id.ivNavProcess).setColorFilter(Color.TRANSPARENT)
        requireView().findViewById<TextView>(R.id.tvStatus).setTextColor(textColor)
        requireView().findViewById<TextView>(R.id.tvProcess).setTextColor(ContextCompat.getColor(mActivity, R.color.textBlue))
        requireView().findViewById<TextView>(R.id.tvStatus).text = getString(R.string.status_task)
        requireView().findViewById<RelativeLayout>(R.id.lnSuccess).setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBG))
    }

    /**
     * Archived projects get the archive icon. Others load the project icon with Glide, with a
     * default icon on failure, over a border tinted with the project colour; a colour that fails
     * to parse only skips the tint.
     */
    private fun setViewProject() {
        try {
            if (mPresenter.taskDetail?.isProjectArchive() == true) {
                requireView().findViewById<AppCompatImageView>(R.id.ivProject).setBackgroundResource(R.drawable.ic_luutru_chitiet)
                requireView().findViewById<AppCompatImageView>(R.id.ivProject).setImageResource(0)
            } else {
                Glide.with(mActivity)
                    .load(MISACommon.getLinkIcon(mPresenter.taskDetail?.projectIcon ?: ""))
                    .error(R.drawable.ic_project_24)
                    .placeholder(R.drawable.ic_project_24)
                    .into(requireView().findViewById<AppCompatImageView>(R.id.ivProject))
                var background = ContextCompat.getDrawable(mActivity, R.drawable.bg_border_project)
                try {
                    background?.setColorFilter(MISACommon.parseColor(mPresenter.taskDetail?.projectIconColor), PorterDuff.Mode.SRC)
                    requireView().findViewById<AppCompatImageView>(R.id.ivProject).background = background
                } catch (e: Exception) {
                    MISACommon.handleException(e)
                }
                requireView().findViewById<AppCompatImageView>(R.id.ivProject).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
            }
            requireView().findViewById<TextView>(R.id.tvProject).text = mPresenter.taskDetail?.projectName
            requireView().findViewById<TextView>(R.id.tvProjectKanban).text = mPresenter.taskDetail?.kanbanItem?.columnName
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }



    /**
     * biến check xem màn hình activity đang hiển thị hay màn comment
     */







    /**
     * hàm set view người liên quan
     */
    @SuppressLint("SetTextI18n")
    internal fun setViewRelate() {
        // Shows the people-involved row with the task's list, or hides it when there is none.
        val peopleRelate = mPresenter.taskDetail?.peopleRelate
        // A null or empty list hides the section; a non-empty list takes the visible branch.
        if (peopleRelate.isNullOrEmpty()) {
            view!!.findViewById<LinearLayout>(R.id.lnRelate).gone()
        } else {
            view!!.findViewById<LinearLayout>(R.id.lnRelate).visible()
            adapterPeopleRelate?.setNewData(peopleRelate!!)
        }
    }

    /**
     * hàm set view button activity
     */
    private fun setViewShowAllActivity() {
        // Colours the activity and comment tabs: the active tab is blue, the other grey.
        if (isShowAllActivity) {
            MISACommon.setTintColorVector(mActivity, view!!.findViewById<AppCompatImageView>(R.id.ivActivity), R.color.color_button_blue)
            MISACommon.setTintColorVector(mActivity, view!!.findViewById<AppCompatImageView>(R.id.ivComment), R.color.bg_gray_v2)
            view!!.findViewById<TextView>(R.id.tvTabComment).setTextColor(ContextCompat.getColor(mActivity, R.color.bg_gray_v2))
            view!!.findViewById<TextView>(R.id.tvTabActivity).setTextColor(
                ContextCompat.getColor(
                    mActivity,
                    R.color.color_button_blue
                )
            )
        } else {
            MISACommon.setTintColorVector(mActivity, view!!.findViewById<AppCompatImageView>(R.id.ivActivity), R.color.bg_gray_v2)
            MISACommon.setTintColorVector(mActivity, view!!.findViewById<AppCompatImageView>(R.id.ivComment), R.color.color_button_blue)
            view!!.findViewById<TextView>(R.id.tvTabActivity).setTextColor(ContextCompat.getColor(mActivity, R.color.bg_gray_v2))
            view!!.findViewById<TextView>(R.id.tvTabComment).setTextColor(
                ContextCompat.getColor(
                    mActivity,
                    R.color.color_button_blue
                )
            )

        }
    }

    /**
     * hàm set view sub task
     */
    private fun setViewSubTask() {
        // Shows the sub-tasks and runs both permission checks for the bulk assignee and due date
        // icons, or hides the section and empties the adapter when there are none.
        val childTasks = mPresenter.taskDetail?.childTasks
        if (childTasks != null && childTasks!!.isNotEmpty()) {
            view!!.findViewById<RecyclerView>(R.id.rvSubTask).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.rlSubTask).visibility = View.VISIBLE
            subTaskAdapter.setItems(mPresenter.taskDetail?.childTasks)
            this.checkPermissionSubTaskAssigner { hasPermission ->
                if (hasPermission) {
                    view!!.findViewById<AvatarView>(R.id.ivSubTaskAssigner).setImageDrawable(
                        context?.let {
                            ContextCompat.getDrawable(it, R.drawable.ic_select_assignto)
                        }
                    )
                    view!!.findViewById<AvatarView>(R.id.ivSubTaskAssigner).visibility = View.VISIBLE
                } else {
                    view!!.findViewById<AvatarView>(R.id.ivSubTaskAssigner).visibility = View.VISIBLE
                }
            }
            this.checkPermissionSubTaskDueDate { hasPermission ->
                if (hasPermission) {
                    view!!.findViewById<AppCompatImageView>(R.id.ivSubTaskDueDate).visibility = View.VISIBLE
                } else {
                    view!!.findViewById<AppCompatImageView>(R.id.ivSubTaskDueDate).visibility = View.VISIBLE
                }
            }
        } else {
            subTaskAdapter.setItems(ArrayList())
            view!!.findViewById<LinearLayout>(R.id.rlSubTask).visibility = View.GONE
            view!!.findViewById<RecyclerView>(R.id.rvSubTask).visibility = View.GONE
        }
    }


    /**
     * hàm set view tag
     */
    private fun setViewTag() {
        // Clears the tag layout and re-adds every tag followed by the quick-add icon, with less
        // vertical padding when tags exist.
        try {
            val listTags = mPresenter.taskDetail?.listTags
            if (listTags != null && listTags!!.isNotEmpty()) {
                view!!.findViewById<FlexboxLayout>(R.id.flTag).visible()
                view!!.findViewById<TextView>(R.id.tvNoTag).gone()
                // Clearing also detaches the quick-add icon; a view that still has a parent cannot
                // be added again.
                view!!.findViewById<FlexboxLayout>(R.id.flTag).removeAllViews()
                view!!.findViewById<RelativeLayout>(R.id.rllAddTag).setPadding(
                    resources.getDimensionPixelOffset(R.dimen._16sdp),
                    resources.getDimensionPixelOffset(R.dimen._12sdp),
                    resources.getDimensionPixelOffset(R.dimen._16sdp),
                    resources.getDimensionPixelOffset(R.dimen._12sdp)
                )
                mPresenter.taskDetail?.listTags?.forEach {
                    addTag(it, -1)
                }
                view!!.findViewById<FlexboxLayout>(R.id.flTag).addView(iconQuickAddTag)
            } else {
                view!!.findViewById<RelativeLayout>(R.id.rllAddTag).setPadding(
                    resources.getDimensionPixelOffset(R.dimen._16sdp),
                    resources.getDimensionPixelOffset(R.dimen._16sdp),
                    resources.getDimensionPixelOffset(R.dimen._16sdp),
                    resources.getDimensionPixelOffset(R.dimen._16sdp)
                )
                view!!.findViewById<FlexboxLayout>(R.id.flTag).gone()
                view!!.findViewById<TextView>(R.id.tvNoTag).visible()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * hàmd vẽ location custom field
     */
    private fun setupLocationCustomField() {
        // Registers the location view holder. A tap marks the field for one reading, then starts
        // checkLocation if the user may edit the field, or shows a toast.
        try {
            view!!.findViewById<RecyclerView>(R.id.rcvLocation).setupViewRecycler(context)
            holderCustomFieldLocationViewHolder.taskDetail = mPresenter.taskDetail
            holderCustomFieldLocationViewHolder.setConsumer { customField, view ->
                customField.isCheckLocation = true
                if (MISACommon.checkPerEditCustomFieldInTask(
                        customField,
                        mPresenter.responseDataDetail
                    )
                ) {
                    MISACommon.unHideSoftKeyboardWhenTouchOut(mActivity, view, null)
                    customFieldLocation = customField
                    checkLocation(customField)
                } else {
                    showToastError(getString(R.string.no_permission))
                }
            }
            adapterLocationCustomField.register(holderCustomFieldLocationViewHolder)
            adapterLocationCustomField.items = itemsLocationCustomField
            view!!.findViewById<RecyclerView>(R.id.rcvLocation).adapter = adapterLocationCustomField
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * hàm mở màn khi click quick icon ở tag
     */
    internal fun showAddTag() {
        // Opens the add-tag screen; changes come back as AddTagEvent.
        AloneFragmentActivity.with(mActivity)
            .parameters(AddTagFragment.newBundle(mPresenter.taskDetail))
            .start(AddTagFragment::class.java)
    }

    /**
     * hàm show contextmenu ở mục fils sign
     */
    internal fun showBottomSheetUploadFileSign() {
        // Offers camera, picture and document sources for a document to sign. The add button,
        // shown only when the task has attachments, selects from those instead.
        try {
            val bottomSheetUpload = BottomSheetUpload.newInstance()
            bottomSheetUpload.setViewDetailListener(
                BottomSheetUploadFileSignListener(
                    bottomSheetUpload,
                    this
                )
            )
            bottomSheetUpload.setOnAddClick {
                bottomSheetUpload.dismiss()
                AloneFragmentActivity.with(mActivity)
                    .parameters(
                        SelectSignDocumentFragment.newBundle(
                            taskID,
                            mPresenter.taskDetail?.attachments ?: ""
                        )
                    )
                    .start(SelectSignDocumentFragment::class.java)
            }
            bottomSheetUpload.setListData(ArrayList<BottomsheetItem>().also {
                it.add(BottomsheetItem(CommonEnums.BottomSheetAddDocument.CAMERA, context))
                it.add(BottomsheetItem(CommonEnums.BottomSheetAddDocument.PICTURE, context))
                it.add(BottomsheetItem(CommonEnums.BottomSheetAddDocument.DOCUMENT, context))
            })

            bottomSheetUpload.setTitle(getString(R.string.add_document))
            bottomSheetUpload.setShowbuttonAdd(mPresenter.taskDetail?.attachments.isNullOrEmpty().not())
            bottomSheetUpload.setShowbuttonClose(false)
            bottomSheetUpload.setSpanColum(3)
            bottomSheetUpload.show(childFragmentManager, "BaseBottomSheet")
        } catch (ex: Exception) {
            MISACommon.handleException(ex, " showBottomSheetUploadFileSign")
        }
    }

    /**
     * hàm mở màn camera để chụp ảnh
     */
    internal fun showCameraUploadSign() {
        // After permission, points the camera at a new PNG file through the file provider; the
        // result opens the sign upload screen with that path.
        try {
            mActivity.requestPermissionCamerasOrFile {
                captureImageFile = MISACommon.getImageUrlPng()
                val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                val photoURI = context?.let {
                    MISACommon.getUriFromFileProvider(it, captureImageFile!!)
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startForResultCameraUploadSign.launch(takePictureIntent)
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * hàm mở màn chọn tài liệu trong máy
     */
    internal fun showChooseAttachFileSign() {
        // Lets the user pick any file; startForResultFileSign passes its URI to the sign upload
        // screen.
        try {
            mActivity.requestPermissionCamerasOrFile {
                val chooseFile = MISACommon.createIntentChooseFile()
                try {
                    startForResultFileSign.launch(chooseFile)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    
    /**
     * Due date for the shown task; a null range from the dialog is ignored.
     */
    internal fun showChooseDueDate() {
        FormDateDialog()
            .setCurrentTimeSelected(mPresenter.taskDetail?.timeRange)
            .setTaskDetail(mPresenter.taskDetail)
            .setConsumer { rangeDateTimeEntity: RangeDateTimeEntity?, _: ESelectDateType ->
                rangeDateTimeEntity ?: return@setConsumer
                // Nhập lý do: a later end date asks for the delay reason first, then the due date
                // is saved and shown.
                TaskBusiness.processHasDelayTime(
                    rangeDateTimeEntity, parentFragmentManager, mPresenter.taskDetail,
                    UpdateDueDateAction(this, rangeDateTimeEntity)
                )
            }
            .show(parentFragmentManager)
    }

    private fun showChooseDueDateForSubTask() {
        try {
            // Sub-tasks the user may edit are collected by EditEndDateCheck; the others set the
            // error flag.
            val listTask = ArrayList<TaskDetailEntity>()
            val isShowError = Ref.BooleanRef()
            mPresenter.taskDetail?.childTasks?.forEach {
                TaskBusiness.getHasEditPermissionDetail(it, mActivity, EditEndDateCheck(it, this, isShowError, listTask))
            }
            if (isShowError.element && !mIsShowToastDoNotAllowEditing) {
                mIsShowToastDoNotAllowEditing = true
                showToastError(getString(R.string.do_not_allow_editing))
            }

            if (listTask.isNotEmpty()) {
                // The dialog opens with no task, so it starts without a preset range.
                this.showDialogChooseDate(null) { rangeDateTimeEntity: RangeDateTimeEntity? ->
                    this.rangeTime = rangeDateTimeEntity
                    val listUpdateMulti = ArrayList<UpdateMultipleDueDateParam>()
                    var isHasDelayTime = false
                    listTask.forEach {
                        // Once one child is found to be delayed, later children are not checked. A
                        // child is delayed when it has isHasDelayTime and the new end date is after
                        // its current end date: with a child ending on the 10th and a new end on
                        // the 12th, this gives true. A child with no end date never counts.
                        if (!isHasDelayTime) {
                            isHasDelayTime = it.isHasDelayTime == true &&
                                it.endDate?.let { it1 -> DateTimeUtil.convertStringToDate(it1) }
                                    ?.let { it1 -> rangeDateTimeEntity?.getEndDate()?.time?.after(it1) } == true
                        }
                        // Every collected sub-task gets the same start date, due date and hour
                        // flags.
                        listUpdateMulti.add(
                            UpdateMultipleDueDateParam(
                                DueDate = DateTimeUtil.convertDateToString(rangeDateTimeEntity?.getEndDate()?.time),
                                TaskID = it.taskID,
                                IsHasDelayTime = it.isHasDelayTime,
                                IsSetDueHour = rangeDateTimeEntity?.isSelectEndHour() == true,
                                IsSetStartHour = rangeDateTimeEntity?.isSelectStartHour() == true,
                                StartDate = DateTimeUtil.convertDateToString(rangeDateTimeEntity?.getStartDate()?.time)
                            )
                        )
                    }
                    // A delay reason is asked for only when a child with isHasDelayTime set has
                    // its end date moved later.
                    if (isHasDelayTime) {
                        ReasonDelayDialog
                            .newInstance(DelayReasonHandler(this, listUpdateMulti))
                            .show(parentFragmentManager)
                    } else {
                        mPresenter.updateMultipleDueDate(
                            UpdateMultiTaskParam(
                                listUpdateMulti
                            )
                        )
                    }
                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    internal fun showChooseImplementer() {
        // Picks the assignee of the shown task rather than of a sub-task.
        subTaskSelected = null
        if (mPresenter.listMember.isNullOrEmpty()) {
            mPresenter.getUserProject()
        } else {
            getUserProjectSuccess()
        }
    }

    /**
     * Opens the member dialog on the people-involved side, for subTaskSelected when set, else for
     * the shown task. A new assignee for the parent is shown and saved with its people involved;
     * for a sub-task only its row is refreshed. Choosing the same assignee again does nothing.
     */
    internal fun showChooseRelate() {
        try {
            var task = mPresenter.taskDetail
            if (subTaskSelected != null) {
                task = subTaskSelected
            }
            val dialog = ImplementAndRelateDialog()
            dialog.setChooseImplementerMode(false)
            dialog.setTaskDetail(task)
            dialog.setEnableImplementer(
                MISACommon.hasTaskPermissionV2(mPresenter.taskDetail, TaskPermissionEnum.EditAssignee, context)
            )
            dialog.setTaskDetail(mPresenter.taskDetail)
            dialog.setListMember(mPresenter.listMember)
            dialog.setCurrentMember(task?.assignee)
            dialog.setRelatePeopleList(task?.peopleRelate)
            dialog.setProjectId(task?.projectID)
            dialog.setSelectImplementerConsumer {
                if (it?.userID.isNullOrEmpty()) {
                    return@setSelectImplementerConsumer
                }
                if (subTaskSelected == null) { // Đang chọn cho task cha
                    if (task?.assignee?.userID == it?.userID) { // Không có thay đổi
                        return@setSelectImplementerConsumer
                    }
                    task?.assignee = it
                    setViewImplementer()
                    mPresenter.updateAssignee(task)
                    mPresenter.setTaskPeopleRelate(task)
                } else { // Đang chọn cho task con
                    if (task?.assignee?.userID == it?.userID) { // Không có thay đổi
                        return@setSelectImplementerConsumer
                    }
                    task?.assignee = it
                    subTaskAdapter.notifyItemChanged(task)
                }
            }
            dialog.setSelectRelatePeopleConsumer(PeopleRelateHandler(Ref.ObjectRef<TaskDetailEntity>().also { it.element = task }, this))
            // Adding members in bulk asks for confirmation showing the count;
            // AssignProjectUsersAction handles the acceptance with the dialog.
            dialog.setSelectBatchDeliveryConsumer { listSelectBatchDelivery ->
                DialogConfimrMessage.newInstance(
                    null,
                    getString(
                        vn.com.cyretro.tms.R.string.popup_warning_batch_delivery,
                        listSelectBatchDelivery?.size.toString(),
                        listSelectBatchDelivery?.size.toString()
                    ),
                    getString(R.string.accept),
                    getString(R.string.cancel_button),
                    AssignProjectUsersAction(this, listSelectBatchDelivery, dialog),
                    colorTextAccept = R.drawable.bg_accept_blue_selector
                ).show(parentFragmentManager)
            }
            dialog.show(parentFragmentManager)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * The chosen assigner replaces the current one only when different; the label and task fields
     * change before the presenter saves.
     */
    private fun showDialogChooseAssigner() {
        val dialog = DialogChooseAssigner.newInstance()
        dialog.projectID = mPresenter.taskDetail?.projectID
        dialog.setCurrentMember(
            Assigner(
                userID = mPresenter.taskDetail?.assignerID,
                fullName = mPresenter.taskDetail?.assignerName,
                email = mPresenter.taskDetail?.assignerEmail,
                assignerID = mPresenter.taskDetail?.assignerID,
                assignerName = mPresenter.taskDetail?.assignerName,
                assignerEmail = mPresenter.taskDetail?.assignerEmail
            )
        )
        dialog.selectMember = {
            if (it != null
                && !(it.userID.equals(
                    mPresenter.taskDetail?.assignerID
                ))
            ) {
                requireView().findViewById<TextView>(R.id.tvAssigner).text = it.fullName ?: ""
                mPresenter.taskDetail?.assignerID = it.userID
                mPresenter.taskDetail?.assignerName = it.fullName
                mPresenter.taskDetail?.assignerEmail = it.email
                mPresenter.changeAssigner(it)
            }
        }
        dialog.show(parentFragmentManager)
    }
    
    /**
     * Thin wrapper that passes only the chosen range to consumer.
     */
    private fun showDialogChooseDate(
        taskDetailEntity: TaskDetailEntity?,
        consumer: ((RangeDateTimeEntity?) -> Unit)?
    ) {
        try {
            FormDateDialog()
                .setTaskDetail(taskDetailEntity)
                .setCurrentTimeSelected(taskDetailEntity?.timeRange)
                .setConsumer { rangeDateTimeEntity: RangeDateTimeEntity?, _ ->
                    consumer?.invoke(rangeDateTimeEntity)
                }
                .show(parentFragmentManager)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Member field picker; CustomFieldUpdateCallback gets the selection with the row position.
     */
    internal fun showDialogChooseEmployee(
        listMember: ArrayList<Member>,
        customField: CustomField,
        adapterPosition:Int,
        isEdit : Boolean
    ) {
        val dialog = SelectEmployeeDialog()
        dialog.isEdit = isEdit
        dialog.customField = customField
        dialog.selectedListMember = listMember
        dialog.consumer = CustomFieldUpdateCallback(customField, this,adapterPosition)
        dialog.show(parentFragmentManager, dialog.tag)
    }


    /**
     * Parses the field's options and ticks those whose ids appear in taskValueMultiID, a list
     * split on ";": "3;7" ticks options 3 and 7. MultiSelectFieldHandler receives the result with
     * the row position.
     */
    internal fun showDialogMutilSelect(customField: CustomField?, pos: Int) {
        val listItemInList: ArrayList<CustomFieldItemInList>? = MISACommon.convertJsonToList(
            customField?.value ?: "",
            object : TypeToken<ArrayList<CustomFieldItemInList>?>() {}.type
        )
        val listIDSelected = customField?.taskValueMultiID?.split(";")
        if (!listIDSelected.isNullOrEmpty()) {
            listItemInList?.forEach { data ->
                listIDSelected.forEach { id ->
                    if (data?.iD.toString() == id) {
                        data?.check = true
                    }
                }
            }
        }
        context?.apply {
            CustomFieldSelectListDialog(
                this,
                listItemInList,
                customField?.customFieldName ?: "",
                MultiSelectFieldHandler(customField, this@TaskDetailFragment, pos)
            ).show(parentFragmentManager)
        }
    }


    /**
     * Hiển thị dialog thao tác với file đính kèm
     * @param fileModel
     */
    private fun showMoreActionForAttachItem(fileModel: FileModel) {
        // Builds the attachment menu. Deleting is allowed with the DeleteAttachment permission or
        // for the task's owner, its assigner or the uploader; that result goes with the
        // confirmation to DeleteAttachmentClickListener.
        val taskDetail = mPresenter.taskDetail ?: return
        val hasDeletePermission = MISACommon.hasTaskPermissionV2(
            taskDetail, TaskPermissionEnum.DeleteAttachment, requireContext()
        ) || taskDetail.ownerID == MISACommon.getCacheUser().userID
                || taskDetail.assignerID == MISACommon.getCacheUser().userID
                || fileModel.userID == MISACommon.getCacheUser().userID
        // Chỉ file loại 4 và 12 mới có tùy chọn cắt ảnh
        val hasOptionCrop = arrayListOf(4, 12).contains(fileModel.masterType)
        dialogDelete = DialogFileAction.newInstance(
            hasOptionCrop, true, false
        ).setConsumer {
            when (it) {
                FileActionEnum.DOWNLOAD -> {
                    downloadFile(true, fileModel)
                }

                FileActionEnum.SHARE -> {
                    downloadFile(false, fileModel)
                }

                FileActionEnum.DELETE -> {
                    dialogDelete.dismiss()
                    val dialogDelete = DialogMessage.newInstance(
                        getString(R.string.delete_attachment_title),
                        getString(R.string.delete_attachment_message, fileModel.fileName),
                        getString(R.string.cancel),
                        getString(R.string.delete)
                    )
                    dialogDelete.onClickAccept = DeleteAttachmentClickListener(
                        dialogDelete, this, taskDetail, hasDeletePermission, fileModel
                    )
                    dialogDelete.show(childFragmentManager)
                }

                FileActionEnum.CROP_IMAGE -> {
                    dialogDelete.dismiss()
                    val cropImageFragment = CropImageFragment.newInstance(
                        fileModel,
                        EnumCropByTypeScreen.FROM_IMAGE_DETAIL.type,
                        EnumImageCropScreen.SCREEN_IMAGE_PREVIEW.navigateScreen
                    )
                    addFragment(cropImageFragment)
                }

                FileActionEnum.HISTORY_APPROVAL -> {
                    // Master type 4 carries the approval id in sourceID; other files find the
                    // approval whose group id equals sourceID.
                    if (fileModel.masterType == 4) {
                        AloneFragmentActivity.with(mActivity)
                            .parameters(
                                ApprovalDetailFragment.newBundle(
                                    taskDetail,
                                    TaskApproval(fileModel.sourceID?.toInt() ?: 0)
                                )
                            )
                            .start(ApprovalDetailFragment::class.java)
                    } else {
                        AloneFragmentActivity.with(mActivity)
                            .parameters(
                                ApprovalDetailFragment.newBundle(
                                    taskDetail, TaskApproval(
                                        taskDetail.approvals?.find { approval ->
                                            approval?.groupApprovalID == fileModel.sourceID
                                        }?.taskApprovalID
                                    )
                                )
                            )
                            .start(ApprovalDetailFragment::class.java)
                    }
                }

                else -> {}
            }
        }
        dialogDelete.show(childFragmentManager)
    }

    /**
     * Cấp quyền truy cập vào vị trí
     */
    private fun showPermissionAlert() {
        // Requests both location permissions only when neither is held.
        if (ContextCompat.checkSelfPermission(
                mActivity,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                mActivity,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                mActivity, arrayOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
                ), REQUEST_CODE_LOCATION
            )
        }
    }

    /**
     * Opens the checklist input with the keyboard, only when it is not already showing.
     */
    fun showViewAddCheckList() {
        try {
            if (rlEnterCheckList?.visibility != View.VISIBLE) {
                rlEnterCheckList?.visibility = View.VISIBLE
                MISACommon.showKeyboardWithEditText(edEnterCheckList)
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    fun showViewComment() {
        try {
            // Reply setup runs only when no mentions are pending, so reopening a draft keeps its
            // mentions.
            if (listMentionTemp.isNullOrEmpty()) {
                checkReplyComment()
            }
            // Then shows edited attachments, swaps the bottom bar for the composer, focuses the
            // editor and records the task id the send event uses.
            checkAttachComment()
            lnCommentRoot?.visibility = View.VISIBLE
            lnBottomTask?.visibility = View.GONE
            MISACommon.setFocusDelay(mActivity, edComment)
            setCommentInfo()
            if (parentComment != null) {
                rlReplyComment?.visibility = View.VISIBLE
            } else {
                rlReplyComment?.visibility = View.GONE
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * The file is saved under its name's last path part plus "_" and the current milliseconds, so
     * "a/b.pdf" becomes "b.pdf_<millis>". isDownload false opens it when done. On error, the copy
     * named by fileId is opened instead.
     */
    private fun startDownload(fileModel: FileModel, isDownload: Boolean) {
        try {
            // Lấy token tải file công khai rồi tải file về thư mục dirPath
            mPresenter.getToken(
                TokenDownloadPublicMultipleParam(
                    tenantCode = AppPreferences.cacheUser.tenantCode, fileId = fileModel.fileId
                )
            ) { dataResponse ->
                val url =
                    "${ServiceRetrofit.baseUrl}/APIS/TaskAPI/api/download/filepublic/50/${dataResponse?.fileName}?token=${dataResponse?.token}"
                val timestamp = Date().time
                val safeFileName = File("${fileModel.fileName}").name
                PRDownloader.download(url, dirPath, "${safeFileName}_$timestamp")
                    .build().setOnStartOrResumeListener {
                        showDialogLoading()
                    }.setOnPauseListener {
                    }.setOnCancelListener {
                    }.setOnProgressListener {
                    }.start(object : OnDownloadListener {
                        override fun onDownloadComplete() {
                            hideDialogLoading()
                            if (!isDownload) {
                                val file = File("$dirPath/${safeFileName}_$timestamp")
                                startActivity(MISACommon.getIntentViewFileDefault(mActivity, file))
                            }
                        }

                        override fun onError(error: Error?) {
                            try {
                                hideDialogLoading()
                                val file = File("$dirPath/${fileModel.fileId}")
                                startActivity(MISACommon.getIntentViewFileDefault(mActivity, file))
                            } catch (e: Exception) {
                                hideDialogLoading()
                                MISACommon.handleException(e)
                            }
                        }
                    })
            }

        } catch (e: Exception) {
            MISACommon.handleException(e)
            val file = File("$dirPath/${fileModel.fileId}")
            startActivity(MISACommon.getIntentViewFileDefault(mActivity, file))
        }
    }

    /**
     * Camera result for task or comment uploads: the captured file gets a random .jpg name and
     * goes through uploadFile.
     */
    val startForResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                uploadFile(FileModel().apply {
                    fileName = "${UUID.randomUUID()}.jpg"
                    path = captureImageFile?.absolutePath
                    fileType = EFileType.CAMERA_IMAGE.code
                    file = captureImageFile
                    cameraCount++
                })
            }
        }

    /**
     * Camera result for signing: the file path goes to the sign upload screen.
     */
    val startForResultCameraUploadSign: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                AloneFragmentActivity.with(mActivity)
                    .parameters(
                        UploadSignDocumentFragment.newBundle(
                            taskID,
                            captureImageFile?.absolutePath,
                            EFileType.CAMERA_IMAGE.code,
                            null,
                            null,
                            mPresenter.taskDetail?.attachments,
                        )
                    )
                    .start(UploadSignDocumentFragment::class.java)
            }
        }

    /**
     * Picked file for upload. Size is bytes divided by 1024×1024, so a 26214400-byte file is
     * exactly 25 and passes, while one byte more is refused. The provider's name is used when it
     * has an extension, else the local file's name.
     */
    val startForResultFile: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                val fileModel = FileModel()
                val data: Intent? = it.data
                val fileURL = data?.data
                var file: File? = null
                if (fileURL != null) {
                    try {
                        file = FileUtility.getFile(mActivity, fileURL)
                    } catch (e: Exception) {
                        MISACommon.handleException(e)
                    }
                    if (file != null) {
                        // Giới hạn dung lượng file tải lên là 25 MB
                        val length = file.length().toDouble() / (1024 * 1024)
                        if (length > 25.0) {
                            MisaToast(
                                requireContext(), getString(R.string.request_maxsize_video_upload), 0
                            ).show()
                        } else {
                            fileModel.file = file
                            fileModel.fileName = if (!(FileUtility.getFileName(fileURL, mActivity)).contains(".")) {
                                file.name
                            } else {
                                FileUtility.getFileName(fileURL, mActivity)
                            }
                            fileModel.fileType = EFileType.FILE.code
                            uploadFile(fileModel)

                        }

                    }
                }
            }
        }

    /**
     * The picked URI is passed on as a string; the file is not read here.
     */
    val startForResultFileSign: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                val data: Intent? = it.data
                val fileURL = data?.data
                AloneFragmentActivity.with(mActivity)
                    .parameters(
                        UploadSignDocumentFragment.newBundle(
                            taskID,
                            fileURL?.toString(),
                            EFileType.FILE.code,
                            null,
                            null,
                            mPresenter.taskDetail?.attachments,
                        )
                    )
                    .start(UploadSignDocumentFragment::class.java)
            }
        }



    /**
     * Bắt đầu cập nhật vị trí
     */
    private fun startLocationUpdates() {
        // Needs fine or coarse location, a request and a callback; when any is missing the call
        // ends without requesting updates.
        if (ContextCompat.checkSelfPermission(
                mActivity,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                mActivity,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        } else {
            val request = mLocationRequest ?: return
            val callback = mlocationCallback ?: return
            fusedLocationClient?.requestLocationUpdates(request, callback, null)
        }
    }

    /**
     * Takes the forward back from user; its fields are sent as null when user is null.
     */
    fun unAuthorizedApproval(user: TaskApprovalUser?) {
        try {
            mPresenter.unAuthorizedApproval(
                UnForwardApprovalParam(
                    fullName = user?.fullName,
                    taskApprovalId = user?.taskApprovalID,
                    taskApprovalUserId = user?.taskApprovalUserID,
                    taskId = mPresenter.taskDetail?.taskID
                )
            )
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Cập nhật check list lên server
     */
    fun updateCheckListToServer() {
        // Sends a copy of the adapter's current items, so the adapter's order is what gets saved.
        try {
            val listCheckList = arrayListOf<TaskChecklistEntity>()
            checkListAdapter.mData.forEach {
                listCheckList.add(it)
            }
            mPresenter.updateTaskChecklist(mPresenter.taskDetail, listCheckList)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }


    /**
     * Redraws the custom field list of the given fragment.
     */
    private fun updateCustomField(fragment: TaskDetailFragment) {
        fragment.customFieldAdapter.notifyDataSetChanged()
    }

    /**
     * Redraws the custom fields built from the task's values once the display lists are complete.
     */
    private fun setupDataCustomFieldNotLocal() {
        // Redraws both custom field lists.
        updateCustomField(this)
        adapterLocationCustomField.notifyDataSetChanged()
    }

    /**
     * Closes the keyboard left open while several sub-tasks were given one assignee.
     */
    private fun onSuccessUpdateMultipleAssignerDelayed(fragment: TaskDetailFragment) {
        MISACommon.hideSoftKeyboard(fragment.mActivity)
    }

    /**
     * Closes the keyboard left open while several sub-tasks were given one due date.
     */
    private fun onSuccessUpdateMultipleDueDateDelayed(fragment: TaskDetailFragment) {
        MISACommon.hideSoftKeyboard(fragment.mActivity)
    }

    /**
     * Closes the keyboard left open when an approval of this task was saved.
     */
    private fun onUpdateApprovalSuccessDelayed(fragment: TaskDetailFragment) {
        MISACommon.hideSoftKeyboard(fragment.mActivity)
    }














    // Toggles the chosen flag against the task's current importance
    internal fun updateMarkImportance(enumChange: TaskImportanceEnum) {
        // Pressing a flag toggles it against the current state. NORMAL takes the pressed flag;
        // IMPORTANCE or URGENT pressed again goes back to NORMAL, while the other flag makes
        // URGENT_IMPORTANCE; from URGENT_IMPORTANCE, URGENT leaves IMPORTANCE and anything else
        // leaves URGENT. Only the importance field is sent, and other screens learn the change
        // through TaskMarkEvent.
        var enumCurrent = enumChange
        enumCurrent = when (mPresenter.taskDetail?.importanceEnum) {
            TaskImportanceEnum.NORMAL -> {
                enumChange
            }
            TaskImportanceEnum.IMPORTANCE -> {
                if (enumChange == TaskImportanceEnum.IMPORTANCE) {
                    TaskImportanceEnum.NORMAL
                } else {
                    TaskImportanceEnum.URGENT_IMPORTANCE
                }
            }
            TaskImportanceEnum.URGENT -> {
                if (enumChange == TaskImportanceEnum.URGENT) {
                    TaskImportanceEnum.NORMAL
                } else {
                    TaskImportanceEnum.URGENT_IMPORTANCE
                }
            }
            TaskImportanceEnum.URGENT_IMPORTANCE -> {
                if (enumChange == TaskImportanceEnum.URGENT) {
                    TaskImportanceEnum.IMPORTANCE
                } else {
                    TaskImportanceEnum.URGENT
                }
            }
            else -> {
                TaskImportanceEnum.NORMAL
            }
        }

        mPresenter.taskDetail?.importanceEnum = enumCurrent

        mPresenter.updateField(mPresenter.taskDetail, TaskDetailEntity(importance = enumCurrent.codeInt))
        setViewHeader()

        EventBus.getDefault().post(TaskMarkEvent(mPresenter.taskDetail?.taskID, enumCurrent))
    }

    //Sắp xếp thứ tự lại cho checkList
    fun updateSortOrderCheckList() {
        // Numbers the items 1, 2, 3 and so on in their current adapter order.
        try {
            kotlin.repeat(checkListAdapter.mData.size) {
                checkListAdapter.mData[it].sortOrder = it + 1
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Camera photos go to the crop preview while cropping is enabled, and the outcome comes back
     * as an event. Other files, and photos when cropping is off, are checked by name and uploaded
     * to the comment or the task according to isAttachComment. Files without a name are ignored.
     */
    private fun uploadFile(fileModel: FileModel?) {
        if (fileModel != null) {
            val fileName = fileModel.getFileName()
            if (fileName.isNullOrEmpty().not()) {
                if (fileModel.getFileType() == EFileType.CAMERA_IMAGE.code && mCropImageEnableFromCamera) {
                    context?.let { ctx ->
                        AloneFragmentActivity.with(ctx)
                            .parameters(
                                ConfirmCropImagePreviewFragment.newBundle(
                                    fileModel,
                                    EnumImageCropScreen.SCREEN_TASK_DETAIL.navigateScreen,
                                    mPresenter.taskDetail?.taskID
                                )
                            )
                            .start(ConfirmCropImagePreviewFragment::class.java)
                    }

                } else {
                    if (MISACommon.isValidateFile(fileModel.getFileName()!!)) {
                        if (isAttachComment) {
                            if (requireView().findViewById<RecyclerView>(R.id.rvFileComment).visibility != View.VISIBLE) {
                                requireView().findViewById<RecyclerView>(R.id.rvFileComment).visibility = View.VISIBLE
                            }

                            mPresenter.uploadFile(mPresenter.taskDetail, arrayListOf(fileModel), isComment = true)
                        } else {
                            if (requireView().findViewById<LinearLayout>(R.id.lnDocument).visibility != View.VISIBLE) {
                                requireView().findViewById<LinearLayout>(R.id.lnDocument).visibility = View.VISIBLE
                            }
                            mPresenter.uploadFile(mPresenter.taskDetail, arrayListOf(fileModel), false)
                        }
                    } else {
                        showToastError(mActivity.resources.getString(R.string.invalid_file))
                    }
                }
            }
        }
    }

    /**
     * Slides a fragment into frmContainer of the parent manager and adds it to the back stack,
     * committing even after state is saved.
     */
    fun addFragment(fragment: Fragment) {
        val fragmentTransaction = parentFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(
            R.anim.slide_right_in, R.anim.slide_left_out,
            R.anim.slide_left_in, R.anim.slide_right_out
        )
        fragmentTransaction.add(R.id.frmContainer, fragment)
            .addToBackStack(TaskDetailFragment::class.java.simpleName).commitAllowingStateLoss()
    }


    /**
     * The assigner row shows only when the name is not blank; the name is blue and clickable when
     * changing is allowed, grey and not clickable otherwise.
     */
    override fun allowChangeAssigner(isAllowChangeAssigner: Boolean) {
        if (mPresenter.taskDetail?.assignerName.isNullOrBlank()) {
            requireView().findViewById<LinearLayout>(R.id.lnAssigner).gone()
        } else {
            if (mPresenter.taskDetail?.assignerName.isNullOrEmpty().not()) {
                requireView().findViewById<LinearLayout>(R.id.lnAssigner).visible()
            } else {
                requireView().findViewById<LinearLayout>(R.id.lnAssigner).gone()
            }
        }

        requireView().findViewById<TextView>(R.id.tvAssigner).isClickable = isAllowChangeAssigner

        if (isAllowChangeAssigner) {
            requireView().findViewById<TextView>(R.id.tvAssigner)
                .setTextColor(ContextCompat.getColor(mActivity, R.color.textBlue))
        } else {
            requireView().findViewById<TextView>(R.id.tvAssigner).setTextColor(
                ContextCompat.getColor(
                    mActivity, R.color.textGray
                )
            )
        }
    }

    /**
     * The NPS check runs only while attached to an activity.
     */
    override fun checkShowNPS() {
        try {
            val activity = activity
            if (activity != null) {
                MISACommon.checkShowNPS(activity.supportFragmentManager, true)
            }

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Called after a comment and its files are saved. Composer attachment state resets; with a
     * comment id the task reloads, every file gets state 1, and the first root or reply with that
     * id receives the files as JSON.
     */
    override fun clearListAttachComment(taskCommentID: Int?, listData: ArrayList<SaveFileObject>?) {
        try {
            isChange = true
            isSendComment = false
            listAttachCommentAdd = ArrayList()
            listAttachEditSave = ArrayList()
            if (taskCommentID != null) {
                getTaskDetail(false)
                listData?.forEach { it?.state = 1 }
                // A root is checked before its replies; the first match ends the search.
                for (i in 0 until logAdapter.items!!.size) {
                    val log = logAdapter.items!![i]!!
                    if (log.taskCommentID == taskCommentID) {
                        log.attachments = Gson().toJson(listData)
                        logAdapter.notifyItemChanged(i)
                        return
                    }

                    var isBreak = false
                    for (index in 0 until log.listParentComment.size) {
                        if (log.listParentComment[index].taskCommentID == taskCommentID) {
                            log.listParentComment[index].attachments = Gson().toJson(listData)
                            logAdapter.notifyItemChanged(i)
                            isBreak = true
                            break
                        }
                    }
                    if (isBreak) {
                        return
                    }
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * A sub-task screen pops itself from the back stack, a top-level one finishes the activity.
     * Parent screens learn of it through TaskDeleteEvent.
     */
    override fun deleteSuccess(isChildTask: Boolean) {
        isChange = true
        showToastError(getString(R.string.delete_success))
        EventBus.getDefault().post(TaskDeleteEvent(mPresenter.taskDetail?.parentID, mPresenter.taskDetail))
        callBackFragment?.callBackFragment(isChangeCustomFieldValue)
        if (isChildTask.not()) {
            mActivity.finish()
        } else {
            (activity as AloneFragmentActivity).supportFragmentManager.popBackStack()
        }
    }

    /**
     * Leaves the screen with an error toast.
     */
    override fun errorPersonal() {
        try {
            showToastError(getString(R.string.error_personal))
            mActivity.onBackPressed()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    /**
     * A signing flow finished: the checklist empties, the task reloads with loading, the menu
     * closes and the current tab restarts from page 1.
     */
    @Subscribe
    fun eventBack(event: EventBack) {
        try {
            checkListAdapter.mData = ArrayList()
            checkListAdapter.notifyDataSetChanged()
            mPresenter.getTaskDetail(taskID, true)
            detailDialog?.dismissAllowingStateLoss()
            if (isShowAllActivity) {
                taskLogSize = 0
                getTaskLogByTaskID()
            } else {
                commentSize = 0
                getTaskComment()
            }
            rvLog.clear()

        } catch (e: Exception) {
            MISACommon.handleException(e, "eventBack")
        }
    }

    /**
     * Waits half a second before reloading the task and the activity log.
     */
    @Subscribe
    fun eventCreateSignRequest(event: EventCreateSignRequest) {
        detailDialog?.dismissAllowingStateLoss()
        Handler().postDelayed({
            getTaskDetail(true)
            getTaskLogByTaskID()
        }, 500)
    }

    @Subscribe
    fun eventSaveTaskRemindSettingSuccess(event: TaskRemindEvent) {
        try {
            getTaskDetail(true)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Opens the sign upload screen with the chosen existing files when the choice did not come
     * from an upload.
     */
    @Subscribe
    fun eventSelectUpload(event: EventSelectUpload) {
        try {
            if (event.isFromUpload == false) {
                AloneFragmentActivity.with(mActivity).parameters(
                    UploadSignDocumentFragment.newBundle(
                        mPresenter.taskDetail?.taskID,
                        null,
                        EFileType.FILE_CLONE.code,
                        null,
                        event.fileCloneSelectedList,
                        event.fileCloneList,
                    )
                ).start(UploadSignDocumentFragment::class.java)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e, "eventSelectUpload")
        }

    }


    /**
     * Opens the template screen with the project's templates.
     */
    override fun getAllByProjectSuccess(response: ArrayList<TemplateProjectEntity>?) {
        try {
            AloneFragmentActivity.with(mActivity)
                .parameters(TemplateFragment.newBundle(response, mPresenter.taskDetail))
                .start(TemplateFragment::class.java)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Each new setting also allows the "do not allow editing" toast again.
     */
    override fun getByIDAsyncDetailV2Success(taskRemindSetting: TaskRemindParam?) {
        try {
            mIsShowToastDoNotAllowEditing = false
            mTaskRemindSetting = taskRemindSetting
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    fun getCurrentWordStartWithKey(): String {
        try {
            var currentWordStartWithKey = ""
            var input = requireView().findViewById<EditText>(R.id.edComment).text.toString()
            val cursorPosition = requireView().findViewById<EditText>(R.id.edComment).selectionStart
            val index = requireView().findViewById<EditText>(R.id.edComment).text.toString().lastIndexOf("@")
            if (index != -1 && index <= cursorPosition) {
                currentWordStartWithKey = input.substring(index, cursorPosition)
                if (currentWordStartWithKey == "@") {
                    currentWordStartWithKey = " "
                }
            }

            return currentWordStartWithKey
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
        return ""
    }





    /**
     * Refresh path after TaskDetailUpdateEvent: reloads project settings and redraws header and
     * progress only.
     */
    override fun getDetailCreateTask() {
        try {
            mPresenter.getAllowsSubTasksDiffer(mPresenter.taskDetail?.projectID)
            mPresenter.getAutomationLockSetting(mPresenter.taskDetail?.projectID)
            setViewHeader()
            setViewProcess()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Copies assignee and people involved from the fresh sub-task into subTaskSelected, then opens
     * the assignee picker. Nothing happens when no sub-task is selected.
     */
    override fun getDetailSubTaskSuccess(item: TaskDetailEntity) {
        subTaskSelected?.let {
            it.peopleInvolved = item.peopleInvolved
            it.assignee = item.assignee
            it.assigneeName = item.assigneeName
            it.assigneeID = item.assigneeID
            it.assigneeEmail = item.assigneeEmail
            getImplementer()
        }
    }

    override fun getDetailSuccess(isFirstLoad: Boolean) {
        // load sign request history when the user may request signing
        if (MISACommon.checkPermissionRequestSignWeSign(mPresenter.taskDetail, context, true)) {
            mPresenter.getSignRequestHistory(
                mPresenter.taskDetail?.taskID
            ) { signRequestList ->
                this.signRequestList = signRequestList
            }
        }

        //get property cho phep task cha ke thua thuoc tinh
        mPresenter.getAllowsSubTasksDiffer(mPresenter.taskDetail?.projectID)
        //get property ID lock
        mPresenter.getAutomationLockSetting(mPresenter.taskDetail?.projectID)
        //get Permission.

        customFieldAdapter.hasPermissionEdit = (
            MISACommon.hasProjectPermission(
                mPresenter.taskDetail?.projectID,
                ProjectPermissionEnum.EditAllTaskInProject,
                ProjectPermissionEnum.EditTaskAssignToMe,
                ProjectPermissionEnum.EditAllTaskAssignMeInProject
            ) || MISACommon.hasTaskPermissionV2(
                mPresenter.taskDetail,
                TaskPermissionEnum.EditTaskAssigneeToMe,
                context
            )
        )
        // Custom field edit rights come from project permissions or from EditTaskAssigneeToMe on
        // this task.
        customFieldAdapter.taskData = mPresenter.responseDataDetail

        requireView().findViewById<LinearLayout>(R.id.lnArchive).visibility =
            if (mPresenter.taskDetail?.taskStatus == EStatusArchive.ARCHIVE.value) View.VISIBLE else View.GONE

        val detail = mPresenter.taskDetail
        if (detail != null) {
            // First load: start the comment list, or for a notification's comment scroll to the
            // bottom and load that thread; mention candidates load too.
            if (isFirstLoad && !isRefresh) {
                if (taskCommentID == null || taskCommentID == 0) {
                    getTaskComment()
                } else {
                    requireView().findViewById<NestedScrollView>(R.id.nsvContainer)
                        .fullScroll(View.FOCUS_DOWN)
                    mPresenter.getCommentDetailFromNoti(
                        BaseParams(
                            TaskID = taskID,
                            TaskCommentID = taskCommentID
                        )
                    )
                }
                mPresenter.getMentionUsers(detail.projectID ?: 0, userLogin.userID ?: "", mPresenter.taskDetail?.taskID ?: 0)
                isRefresh = false
            }

            // Listeners are bound again on each load.
            initOnClick()
            setViewHeader()

            // The parent row shows for a positive parentID, with the name of the presenter's
            // parent task.
            detail.parentID?.let {
                if (it > 0) {
                    val view = requireView().findViewById<RelativeLayout>(R.id.lnParentTask)
                    view.visible()
                    val viewParent = requireView().findViewById<TextView>(R.id.tvParentTask)
                    viewParent.text = mPresenter.taskParent?.taskName
                } else {
                    requireView().findViewById<RelativeLayout>(R.id.lnParentTask).gone()
                }
            } ?: run {
                requireView().findViewById<RelativeLayout>(R.id.lnParentTask).gone()
            }

            // Setup view process
            setViewProcess()

            // Cập nhật tình trạng duyệt task
            setViewApproval()

            //Công việc
            requireView().findViewById<TextView>(R.id.tvTaskName).text = detail.taskName

            //Người giao
            val tvAssigner: TextView =
                requireView().findViewById<TextView?>(R.id.tvAssigner) as TextView
            tvAssigner.text = detail.assignerName ?: ""
            if (detail.assigneeName.isNullOrBlank() || detail.assigneeName?.isEmpty() == true) {
                requireView().findViewById<LinearLayout>(R.id.lnAssigner).visibility
            }

            //Mô tả
            setViewDescription()

            //Your role
            setViewImplementer()
            //Deadline
            setViewDueDate()

            // view Project
            setViewProject()
            // view SubTask
            setViewSubTask()
            //view attachment
            setViewAttachments()
            setViewTag()
            //view related
            setViewRelate()
            // view check list
            setViewCheckList()

            // Skipped right after a sub-task save so the composer is not rebuilt; the draft is
            // cleared either way.
            if (!isCreateTaskChild) setCommentEvent()
            clearDataComment()
            setLayoutCRM()
        }
        // Other screens receive the loaded task as JSON.
        EventBus.getDefault()
            .post(TaskDetailGetSuccessEvent(Gson().toJson(mPresenter.taskDetail)))
        logAdapter.taskDetailId = taskID
        logAdapter.taskDetailEntity = mPresenter.taskDetail ?: TaskDetailEntity(taskID)
        checkListAdapter.taskDetailEntity = mPresenter.taskDetail ?: TaskDetailEntity(taskID)
        subTaskAdapter.taskDetailEntity = mPresenter.taskDetail ?: TaskDetailEntity(taskID)

        // Full adapter refreshes are skipped once after a sub-task save, then the flag resets.
        if (!isCreateTaskChild) {
            subTaskAdapter.notifyDataSetChanged()
            checkListAdapter.notifyDataSetChanged()
            logAdapter.notifyDataSetChanged()
        }
        isCreateTaskChild = false

        checkListAdapter.taskDetailEntity = mPresenter.taskDetail
        customFieldAdapter.notifyDataSetChanged()
        checkListAdapter.notifyDataSetChanged()

        // One second later the presenter releases the automation lock, if the fragment still has a
        // context.
        Handler().postDelayed({
            if (context != null) {
                mPresenter.unLockAutomationLockSetting()
            }
        }, 1000)
    }

    /**
     * Adds a comment page. Roots go into the list, replies are attached to their root already in
     * it, then roots are sorted by time and the list scrolls to the top. "Watch more" shows when
     * paging a notification thread, or when the page has at least 5 roots, the page size.
     */
    override fun getLogSuccess(data: ArrayList<TaskActivityLogEntity>?, fromNotification: Boolean?, isLoadMore: Boolean?) {
        try {
            requireView().findViewById<ProgressBar>(R.id.progressLoadActivity).visibility = View.GONE
            if (!data.isNullOrEmpty()) {
                if (fromNotification == true) {
                    // The comment the notification points at is highlighted.
                    for (dataItem in data) {
                        if (dataItem?.taskCommentID == taskCommentID) {
                            dataItem?.isHighlight = true
                        }
                    }
                }
                var parentComment = 0
                for (item in data) {
                    if (item?.parentCommentID == null) {
                        ++parentComment
                    }
                }
                if (isLoadMore == true && fromNotification == true) {
                    requireView().findViewById<TextView>(R.id.tvWatchMoreComment).visible()
                } else if (parentComment < 5) {
                    requireView().findViewById<TextView>(R.id.tvWatchMoreComment).gone()
                } else requireView().findViewById<TextView>(R.id.tvWatchMoreComment).visible()
                for (commentItem in data) {
                    // cmt gốc
                    if (commentItem?.parentCommentID == null) {
                        rvLog.addItem(commentItem)
                    }
                }
                for (commentItem in data) {
                    if (commentItem?.parentCommentID != null) {
                        // reply: attach it to its root comment
                        rvLog.adapter.items?.forEachIndexed { index, entity ->
                            if (commentItem.parentCommentID == entity?.taskCommentID) {
                                rvLog.getItem(index)?.listParentComment?.add(commentItem!!)
                                rvLog.adapter.notifyItemRangeChanged(
                                    rvLog.adapter.itemCount,
                                    data.size
                                )
                            }
                        }
                    }
                }
                // Only root items are sorted, ascending by log time; replies stay inside their
                // root's listParentComment.
                rvLog.getItems()?.run {
                    if (this.size > 1) this.sortWith(TaskLogTimeComparator())
                }
                rvLog.notifyDataSetChanged()
                rvLog.scrollToPosition(0)

            } else requireView().findViewById<TextView>(R.id.tvWatchMoreComment).visibility = View.GONE
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Chooses page 1 or the current page when swipe refresh reloads the log.
     */
    private var isExpandLog: Boolean = true

    //Bắt sự kiện onFocus cho phép kết hợp hiển thị tùy chọn send message với textChange
    private var commentFocusChangeListener: View.OnFocusChangeListener =
        View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // While focused, the keyboard is pinned visible and the footer replaces the
                // assignee info; on focus loss with an empty box, the opposite happens.
                activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
                requireView().findViewById<RelativeLayout>(R.id.rlFooterComment).visibility =
                    View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.rlImplementerInfo).visibility =
                    View.GONE
            } else {
                activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                //Kiểm tra giá trị bình luận
                if (!requireView().findViewById<EditText>(R.id.edComment).text?.trim()
                        .isNullOrEmpty()
                ) return@OnFocusChangeListener
                requireView().findViewById<RelativeLayout>(R.id.rlFooterComment).visibility =
                    View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rlImplementerInfo).visibility =
                    View.VISIBLE
            }
        }



    /**
     * Adds an activity page. Page 1 replaces the list; later pages go before the current items in
     * their own order: a page a, b, c is reversed, then each item inserted at 0, giving a, b, c
     * followed by the old items. "Watch more" shows for pages of 5 or more.
     */
    override fun getLogTaskSuccess(data: ArrayList<TaskActivityLogEntity>?) {
        try {
            requireView().findViewById<ProgressBar>(R.id.progressLoadActivity).visibility = View.GONE

            if ((data?.size ?: 0) < 5) {
                requireView().findViewById<TextView>(R.id.tvWatchMoreComment).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tvWatchMoreComment).visibility = View.VISIBLE
            }

            if (taskLogSize == 1) {
                rvLog.setItemList(
                    data
                )
            } else {
                val itemList = ArrayList<TaskActivityLogEntity>()
                for (index in (data?.lastIndex ?: 0) downTo 0) {
                    data?.get(index)?.let { itemList.add(it) }
                }
                itemList.forEach {
                    rvLog.adapter.items?.add(0, it)
                }
                rvLog.adapter.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    /**
     * With a consumer, only that runs. Otherwise opens the assignee dialog for subTaskSelected or
     * the shown task. An empty choice removes the assignee; a new member on the parent updates the
     * view, while on a sub-task it is saved with people involved and its row refreshed; the same
     * member again does nothing.
     */
    override fun getUserProjectSuccess(consumer: (() -> Unit)?) {
        if (consumer != null) {
            consumer.invoke()
            return
        }
        // Trường hợp chọn người thực hiện cho công việc con
        var taskDetailEntity: TaskDetailEntity? = null
        taskDetailEntity = mPresenter.taskDetail
        var assignee: Member? = null
        if (this.subTaskSelected != null) {
            taskDetailEntity = this.subTaskSelected
            assignee = subTaskSelected?.assignee
        } else {
            assignee = taskDetailEntity?.assignee
        }

        val menuDialog = ImplementAndRelateDialog()
        menuDialog.setChooseImplementerMode(true)
        menuDialog.setTaskDetail(taskDetailEntity)
        menuDialog.setCurrentMember(assignee)
        menuDialog.setEnableImplementer(
            MISACommon.hasTaskPermissionV2(
                mPresenter.taskDetail,
                TaskPermissionEnum.EditAssignee,
                context
            )
        )
        menuDialog.setTaskDetail(mPresenter.taskDetail)
        menuDialog.setListMember(mPresenter.listMember)
        menuDialog.setRelatePeopleList(taskDetailEntity?.peopleRelate)
        menuDialog.setProjectId(taskDetailEntity?.projectID)
        //Thay đổi người phụ trách
        menuDialog.selectImplementerConsumer = fun(member: Member?) {
            if (member?.userID.isNullOrEmpty()) { //Gỡ người phụ trách
                mPresenter.deleteAssignee()
                taskDetailEntity?.assignee = null
                setViewImplementer()
            } else {
                if (this.subTaskSelected == null) {
                    if (taskDetailEntity?.assignee?.userID == member?.userID) {
                        return
                    }
                    taskDetailEntity?.assignee = member
                    setViewImplementer()
                } else {
                    if (taskDetailEntity?.assignee?.userID == member?.userID) {
                        return
                    }
                    taskDetailEntity?.assignee = member
                    mPresenter.updateAssignee(taskDetailEntity)
                    mPresenter.setTaskPeopleRelate(taskDetailEntity)
                    subTaskAdapter.notifyItemChanged(taskDetailEntity)
                }
            }
        }
        val consumerRelatePeople = RelateMembersConsumer(Ref.ObjectRef<TaskDetailEntity>().also { it.element = taskDetailEntity }, this)
        menuDialog.selectRelatePeopleConsumer = consumerRelatePeople
        menuDialog.selectBatchDeliveryConsumer = fun(data: ArrayList<Member>?) {
            //Hiển thị dialog confirm
            val dialogConfirm = DialogConfimrMessage.newInstance(
                title = null,
                message = getString(R.string.popup_warning_batch_delivery, data?.size.toString(),data?.size.toString() ),
                acceptText = getString(R.string.accept),
                declineText = getString(R.string.cancel_button),
                //Gọi thêm người phối hợp; the menu closes once the call returns
                acceptConsumer = AssignProjectUsersAction(this, data ?: arrayListOf(), menuDialog),
                colorTextAccept = R.drawable.bg_accept_blue_selector
            )
            dialogConfirm.show(parentFragmentManager)
        }
        menuDialog.show(parentFragmentManager)
    }


    @SuppressLint("ClickableViewAccessibility")
    override fun initView(view: View) {
        // Order matters here: the bundle is read before the first load so taskID is set, adapters
        // are built before callbacks can use them, and timer exists before any checklist change.
        mActivity.window.statusBarColor = Color.WHITE
        // Guarded so that running initView again does not register twice.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        // The download folder needs a context, so it stays null while detached.
        dirPath = context?.let { MISACommon.getExternalPath(it) }
        mActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        rvLog = requireView().findViewById(R.id.rvActivity)
        rvLog.setNestedScrollingEnabled(false)
        requireView().findViewById<AppCompatImageView>(R.id.ivClose).onClick {
            mActivity.onBackPressed()
            callBackFragment?.callBackFragment(this.isChangeCustomFieldValue)
        }

        requireView().findViewById<TextView>(R.id.tvWatchMoreComment).apply {
            gone()
            setOnClickListener {
                // Loads the next activity page; taskLogSize is raised before the call.
                mPresenter.getActivityLogTask(
                    mPresenter.taskDetail?.taskID, ++taskLogSize
                )
            }
        }

        requireView().findViewById<AvatarView>(R.id.ivSubTaskAssigner).setOnClickListener {
            // Bulk assignee for all editable sub-tasks, not a single one.
            this.subTaskSelected = null
            onChooseExecutorRelateClick()
        }

        requireView().findViewById<AppCompatImageView>(R.id.ivSubTaskDueDate).setOnClickListener {
            // One due date for every sub-task the user may edit.
            onChooseDueDateSubTaskClick()
        }

        if (!isChildTask) getBundleData()
        getTaskDetail(true)
        initRecyclerView()

        requireView().findViewById<RecyclerView>(R.id.rvBackground).addItemDecoration(
            HorizSpaceLayoutDecorationForFileList(mActivity)
        )

        requireView().findViewById<RecyclerView>(R.id.rvFileComment).addItemDecoration(
            HorizSpaceLayoutDecorationForFileList(mActivity)
        )
        createAddTag()
        setupLocationCustomField()
        initRecyclerViewPeopleRelate()
        setViewShowAllActivity()
        initRcvCustomField()
        timer = Timer()
        requireView().findViewById<EditText>(R.id.edComment).onFocusChangeListener = commentFocusChangeListener
        requireView().findViewById<EditText>(R.id.edComment).onClick {
            requireView().findViewById<AppCompatImageView>(R.id.ivShowOrHideAttach).visibility =
                View.VISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.ivAttachComment).visibility =
                View.GONE
            requireView().findViewById<AppCompatImageView>(R.id.ivCameraComment).visibility =
                View.GONE
            requireView().findViewById<AppCompatImageView>(R.id.ivGalleryComment).visibility =
                View.GONE
        }
        // The comment box starts without focus.
        requireView().findViewById<EditText>(R.id.edComment).clearFocus()

        requireView().findViewById<RelativeLayout>(R.id.rlSendApproval).onClick {
            processSendRequestApproval()
        }
        mPresenter.getUserInfo()

        // Refresh reloads without the loading dialog and asks for log page 1 while isExpandLog is
        // true.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swSwipeRefreshLayout).setOnRefreshListener {
            mPresenter.getTaskDetail(mPresenter.taskDetail?.taskID, false)
            //Gọi log hoạt động
            if (isExpandLog) mPresenter.getActivityLogTask(
                mPresenter.taskDetail?.taskID, 1
            ) else mPresenter.getActivityLogTask(
                mPresenter.taskDetail?.taskID, this.taskLogSize
            )
        }
    }

    /**
     * True when list holds an entry with the same customFieldId; a null or empty list gives false.
     */
    fun isExist(
        item: CustomFieldListWithListData,
        list: ArrayList<CustomFieldListWithListData>?
    ): Boolean {
        if (list.isNullOrEmpty()) {
            return false
        }
        list.forEach {
            if (item.customFieldId == it.customFieldId) return true
        }
        return false
    }

    @SuppressLint("CheckResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Handles the older request codes: 100 is a picked attachment, named by the provider or by
        // the local file when the provider's name has no extension, and 300 a camera photo with a
        // random .jpg name. Both go through uploadFile.
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            val onTask = FileModel()
            when (requestCode) {
                //Chọn tệp đính kèm
                100 -> {
                    val uri = data?.data
                    uri?.let {
                        var selectedMedia: File? = null
                        try {
                            selectedMedia = FileUtility.getFile(mActivity, uri)
                        } catch (e: Exception) {
                            MISACommon.handleException(e)
                        }
                        selectedMedia?.let { onTask.file = selectedMedia }
                        var uriString: String? = if (!FileUtility.getFileName(
                                uri,
                                mActivity
                            ).contains(".")
                        ) {
                            selectedMedia?.name
                        } else {
                            FileUtility.getFileName(uri, mActivity)
                        }
                        onTask.fileName = uriString
                        onTask.fileType = EFileType.FILE.code
                        uploadFile(onTask)
                    }
                }
                //Chụp ảnh bằng camera
                300 -> {
                    onTask.fileName = UUID.randomUUID().toString() + ".jpg"
                    onTask.path = this.captureImageFile?.absolutePath
                    onTask.fileType = EFileType.CAMERA_IMAGE.code
                    onTask.file = this.captureImageFile
                    cameraCount++
                    uploadFile(onTask)
                }
            }
        }
        //Kết quả bật cài đặt vị trí
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            // Location settings prompt: accepted retries the pending field; declined shows the
            // settings check again.
            when {
                resultCode == Activity.RESULT_OK -> {
                    startLocationUpdates()
                    this.customFieldLocation?.isCheckLocation = true
                    this.customFieldLocation?.let {
                        this.checkLocation(it)
                    }
                    this.customFieldLocation = null
                }
                else -> {
                    builder?.let { this.checkLocationSetting(it) }
                }
            }
        }
    }

    @Subscribe
    fun onAddDescription(event: TaskDetailAddDescriptionEvent) {
        if (event.taskId != mPresenter.taskDetail?.taskID) return
        mPresenter.taskDetail?.description = event.description
        setViewDescription()
        mPresenter.updateField(
            mPresenter.taskDetail,
            TaskDetailEntity(
                description = event.description?.replace(
                    "<\\",
                    "<"
                )
            )
        )
    }


    /**
     * The window resizes for the keyboard and shows it when the screen opens.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
        )
    }

    @Subscribe
    fun onDeleteAttachFileEvent(event: DeleteAttachFileEvent) {
        try {
            if (isShowAllActivity) {
                taskLogSize = 0
                getTaskLogByTaskID()
            } else {
                commentSize = 0
                getTaskComment()
            }
            rvLog.clear()
            getTaskDetail(true)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    @Subscribe
    fun onDeleteChildTask(event: TaskDeleteEvent) {
        // Only the parent of the deleted task reacts: the child leaves the list at once and a
        // reload without loading dialog follows.
        if (mPresenter.taskDetail?.taskID != event.parentID) return
        mPresenter.taskDetail?.childTasks?.let { childTasks ->
            CollectionUtils.removeAll(childTasks) {
                return@removeAll it?.taskID == event.taskID.toInt()
            }
        }
        setViewSubTask()
        getTaskDetail(false)
    }

    @Subscribe
    fun onEditName(event: TaskDetailEditNameEvent) {
        if (event.taskId != mPresenter.taskDetail?.taskID) return
        mPresenter.taskDetail?.taskName = event.name
        requireView().findViewById<TextView>(R.id.tvTaskName).text = event.name
        // The update carries only the new name, so no other field of the task is touched. The task
        // is fetched again once the new name is stored, so the reload can't bring back the old one.
        mPresenter.updateField(mPresenter.taskDetail, TaskDetailEntity(taskName = event.name)) {
            EventBus.getDefault().post(TaskDetailUpdateEvent())
        }
    }

    @Subscribe
    fun onComment(event: TaskDetailAddCommentEvent) {
        try {
            if (event.taskId != mPresenter.taskDetail?.taskID)
                return

            var entity: TaskActivityLogEntity? = null
            if (event.comment?.state == 1) {
                entity = TaskActivityLogEntity(
                    commentContent = event.comment?.commentContent,
                    dateTime = DateTimeUtil.convertDateToString(Date()),
                    userCreate = event.comment?.userID,
                    userName = event.comment?.fullName,
                    actionType = TaskLogActionEnum.InsertTaskComment.codeInt,
                    sortOrder = 1.0,
                    parentCommentID = event.comment?.parentCommentID
                )
                if (entity.parentCommentID != null) {
                    // A reply is attached to its parent comment in the list
                    rvLog.adapter.items?.forEachIndexed { index, taskActivityLogEntity ->
                        if(taskActivityLogEntity?.taskCommentID == entity?.parentCommentID){
                            rvLog.getItem(index)?.listParentComment?.add(entity!!)
                            rvLog.notifyDataSetChanged()
                        }
                    }
                }else {
                    if (rvLog.adapter.items.isNullOrEmpty()) {
                        rvLog.addItem(0, entity!!)
                    } else {
                        logAdapter.items?.add(entity!!)
                        logAdapter.notifyDataSetChanged()
                    }
                }
            } else {
                entity = logAdapter.items?.firstOrNull { it?.taskCommentID == event.comment?.taskCommentID }
                logAdapter.items?.forEach { taskActivityLog ->
                    taskActivityLog?.listParentComment?.forEach continues@{
                        if (it.taskCommentID == event.comment?.taskCommentID) {
                            it.hasHistoryLog = 1
                            it.commentContent = event.comment?.commentContent
                            logAdapter.notifyDataSetChanged()
                            return@continues
                        }
                    }
                }
                entity?.hasHistoryLog = 1
                entity?.commentContent = event.comment?.commentContent
                logAdapter.notifyItemChanged(entity)
            }
            mPresenter.addComment(event.comment, entity)
            requireView().findViewById<LinearLayout>(R.id.lnCommentRoot).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.lnBottomTask).visibility = View.VISIBLE
            requireView().findViewById<EditText>(R.id.edComment).setText("")
            taskId = null
            comment = null
            attachments = null
            commentId = 0
            parentComment = null
            fileCommentAdapter.clear()
            listAttachEdit?.clear()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Tells other screens to refresh when something changed, stops location updates and the
     * checklist timer, and leaves EventBus.
     */
    override fun onDestroy() {
        if (isChange) {
            EventBus.getDefault().post(TaskDetailUpdateEvent())
        }
        if (fusedLocationClient != null) stopLocationUpdates()
        // timer may never have been created if the view was not built.
        if (::timer.isInitialized) timer.cancel()
        customFieldLocation = null
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Releases the shared audio player and stops location updates when the screen leaves the
     * foreground.
     */
    override fun onPause() {
        super.onPause()
        AudioPlayerView.release()
        if (fusedLocationClient != null) stopLocationUpdates()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Denied: asks again. Granted with both fine and coarse location: retries the pending
        // location field.
        if (requestCode == REQUEST_CODE_LOCATION && grantResults.isNotEmpty()) {
            // Handle permission response
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // Permission denied, show alert
                showPermissionAlert()
            } else {
                val fineLocationPermission = context?.let {
                    ContextCompat.checkSelfPermission(
                        it, Manifest.permission.ACCESS_FINE_LOCATION
                    )
                }
                if (fineLocationPermission == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                        mActivity, Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted, fetch the last known location
                    fetchLastLocation()
                    customFieldLocation?.isCheckLocation = true
                    customFieldLocation?.let { checkLocation(it) }
                }
            }
        }
    }

    /**
     * Hides the log spinner after a failed load.
     */
    override fun onErrorLoadActivity() {
        try {
            requireView().findViewById<ProgressBar>(R.id.progressLoadActivity).visibility = View.GONE
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onFailTaskReminder() {
        try {
            showToastError(getString(R.string.ServiceError))
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onNoPermission() {
        showToastError(getString(R.string.no_permission))
        mActivity.onBackPressed()
    }

    /**
     * Back from settings or a prompt: when a location request was pending and both permissions are
     * now granted, the pending field is read again.
     */
    override fun onResume() {
        super.onResume()
        mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        MISACommon.unHideSoftKeyboardWhenTouchOut(mActivity, requireView().findViewById<LinearLayout>(R.id.lnCommentRoot), null)
        if (!isPermissionLocation) {
            val fineLocationPermission = context?.let {
                ContextCompat.checkSelfPermission(
                    it, Manifest.permission.ACCESS_FINE_LOCATION
                )
            }
            if (fineLocationPermission == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    mActivity, Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED) {
                // Permission granted, check the location field again
                customFieldLocation?.isCheckLocation = true
                customFieldLocation?.let {
                    checkLocation(it)
                }
            }
        }
    }

    @Subscribe
    fun onSaveApprovalSuccess(event: TaskApprovalSaveEvent) {
        isChange = true
        getTaskDetail(false)

        if (KeyboardVisibilityEvent.isKeyboardVisible(mActivity)) {
            Handler().postDelayed({
                this.activity?.let {
                    MISACommon.openKeyboard(it)
                }
            }, 500)
        }


        activity?.let {
            MISACommon.checkShowNPS(it.supportFragmentManager , true)
        }

    }

    /**
     * Reloads the task with loading and restarts the current tab from page 1.
     */
    @Subscribe
    fun onReloadTaskEvent(event: ReloadTaskEvent) {
        checkListAdapter.setData(ArrayList())
        checkListAdapter.notifyDataSetChanged()
        taskID = taskID
        mPresenter.getTaskDetail(taskID, true)
        detailDialog?.dismissAllowingStateLoss()
        if (isShowAllActivity) {
            taskLogSize = 0
            getTaskLogByTaskID()
        } else {
            commentSize = 0
            getTaskComment()
        }
        rvLog.clear()
    }

    @Subscribe
    fun onCloneTaskEvent(event: CloneTaskEvent) {
        try {
            checkListAdapter.setData(ArrayList())
            checkListAdapter.notifyDataSetChanged()
            taskID = event.idTask ?: 0
            mPresenter.getTaskDetail(event.idTask, true)
            detailDialog?.dismissAllowingStateLoss()
            if (isShowAllActivity) {
                taskLogSize = 0
                getTaskLogByTaskID()
            } else {
                commentSize = 0
                getTaskComment()
            }
            rvLog.clear()
            activity?.let {
                MISACommon.checkShowNPS(it.supportFragmentManager , true)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }





    /**
     * Replaces the saved local sub-task with the server copy, found by indexOf. A null server copy
     * returns right after isChange is set. Then an extra row may be added, TaskDetailUpdateEvent
     * triggers a refresh, and the bulk icons are checked again.
     */
    override fun onSaveTaskSuccess(itemLocal: TaskDetailEntity?, itemResponse: TaskDetailEntity?) {
        val index = subTaskAdapter.getItems()?.indexOf(itemLocal) ?: -1
        isChange = true
        if (index > -1) {
            subTaskAdapter.getItems()?.set(index, itemResponse ?: return)
            subTaskAdapter.notifyItemChanged(index)
            if (shouldAddNewSubTask) {
                shouldAddNewSubTask = false
                val newChildTask = TaskDetailEntity()
                subTaskAdapter.addItem(newChildTask)
                subscribeWithDelay(consumer = FocusEditTextAction(newChildTask))
            }
            isCreateTaskChild = true
            EventBus.getDefault().post(TaskDetailUpdateEvent())
            checkPermissionSubTaskAssigner {
                if (it) {
                    requireView().findViewById<AvatarView>(R.id.ivSubTaskAssigner).setImageDrawable(
                        context?.let { context ->
                            ContextCompat.getDrawable(
                                context, R.drawable.ic_select_assignto
                            )
                        }
                    )
                    requireView().findViewById<AvatarView>(R.id.ivSubTaskAssigner).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<AvatarView>(R.id.ivSubTaskAssigner).visibility = View.VISIBLE
                }
            }

            checkPermissionSubTaskDueDate {
                if (it) {
                    requireView().findViewById<AppCompatImageView>(R.id.ivSubTaskDueDate).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<AppCompatImageView>(R.id.ivSubTaskDueDate).visibility = View.VISIBLE
                }
            }


        }
    }

    override fun onSuccessDeleteComment() {
        try {
            isChange = true
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * The project's automation lock applies only to users holding none of the seven listed project
     * and department permissions; anyone holding one gets false.
     */
    override fun onSuccessGetAutomationLockSetting(isAutomationLock: Boolean?) {
        try {
            this.isAutomationLock  = if (
                !MISACommon.hasProjectPermission(
                    mPresenter.taskDetail?.projectID,
                    ProjectPermissionEnum.EditProject
                ) &&
                !MISACommon.hasDepartmentPermission(
                    mPresenter.taskDetail?.departmentID, arrayOf(DepartmentPermissionEnum.SettingInfoDepartment)
                ) &&
                !MISACommon.hasProjectPermission(
                    mPresenter.taskDetail?.projectID,
                    ProjectPermissionEnum.AddUserInSystemToProject
                ) &&
                !MISACommon.hasProjectPermission(
                    mPresenter.taskDetail?.projectID,
                    ProjectPermissionEnum.AddUserNotInSystemToProject
                ) &&
                !MISACommon.hasProjectPermission(
                    mPresenter.taskDetail?.projectID,
                    ProjectPermissionEnum.DeleteProject
                ) &&
                !MISACommon.hasProjectPermission(
                    mPresenter.taskDetail?.projectID,
                    ProjectPermissionEnum.ViewProject
                ) &&
                !MISACommon.hasProjectPermission(
                    mPresenter.taskDetail?.projectID,
                    ProjectPermissionEnum.ViewProjectOnly
                )
            ) {
                 isAutomationLock?:false
            } else false
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * The last attachment item is removed, then the license message shows when the response has
     * data.
     */
    override fun onSuccessLicenseUpload(responseLicense: ResponseLicenseEntity) {
        super.onSuccessLicenseUpload(responseLicense)
        try {
            if (fileAdapter.getItems()?.isNotEmpty() == true) {
                fileAdapter.removeItem(fileAdapter.getItems()?.size!! - 1)
            }
            DialogMessageAlertLicense
                .newInstance(responseLicense.data ?: return).show(parentFragmentManager)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun onSuccessRemind() {
        try {
            isChange = true
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * A saved comment with no new or edited files finishes at once; otherwise its files are saved
     * against its id.
     */
    override fun onSuccessSaveComment(logEntity: TaskActivityLogEntity?) {
        isChange = true
        listMentionTemp.clear()
        if (listAttachCommentAdd.isEmpty() && (listAttachEditSave == null || listAttachEditSave?.isEmpty() == true)) {
            clearListAttachComment(null, null)
            return
        }
        mPresenter.saveListFileComment(
            mPresenter.taskDetail?.taskID,
            logEntity?.taskCommentID,
            listAttachEditSave,
            listAttachCommentAdd
        )
    }

    /**
     * New uploads go to the list chosen by isAttachComment.
     */
    override fun onSuccessSaveListFile() {
        try {
            isChange = true
            if (isAttachComment) {
                for (item in mPresenter.filesUploads) {
                    fileCommentAdapter.addItem(item)
                }
            } else {
                for (item in mPresenter.filesUploads) {
                    fileAdapter.addItem(item)
                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun onSuccessSaveTag() {
        try {
            isChange = true
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * The archive banner follows the task's status.
     */
    override fun onSuccessTaskArchive() {
        try {
            requireView().findViewById<LinearLayout>(R.id.lnArchive).visibility =
                if (mPresenter.taskDetail?.taskStatus == EStatusArchive.ARCHIVE.value) View.VISIBLE else View.GONE
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun onSuccessTaskReminder() {
        try {
            isChange = true
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * A reload follows only when a formula field is displayed and the last updated field is
     * decimal or percent.
     */
    override fun onSuccessUpdateField() {

        try {
            isChange = true
            val isHaveFormulaField =
                listConfigCustomViewForDisplay.any { it.dataType == EnumCustomFieldDataType.FORMULA.value }
            if (!isHaveFormulaField) return
            if (currentUpdateField?.currentDataType == EnumCustomFieldDataType.DECIMAL.value) {
                getTaskDetail(true)
            } else if (currentUpdateField?.currentDataType == EnumCustomFieldDataType.PERCENT.value) {
                getTaskDetail(true)
            }

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Several sub-tasks got one assignee: reload without loading, close the keyboard after half a
     * second if open, and show the success count.
     */
    override fun onSuccessUpdateMultipleAssigner(
        totalSuccess: Int,
        response: ArrayList<TaskDetailEntity>?
    ) {
        try {
            isChange = true
            getTaskDetail(false)
            if (KeyboardVisibilityEvent.isKeyboardVisible(mActivity)) {
                Handler().postDelayed({
                    onSuccessUpdateMultipleAssignerDelayed(this)
                }, 500)
            }
            showToastError(getString(R.string.success_update_multiple_assigner, totalSuccess.toString()))
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * The same steps after several sub-tasks got one due date.
     */
    override fun onSuccessUpdateMultipleDueDate(
        totalSuccess: Int,
        response: ArrayList<TaskDetailEntity>?
    ) {
        try {
            isChange = true
            getTaskDetail(false)
            if (KeyboardVisibilityEvent.isKeyboardVisible(mActivity)) {
                Handler().postDelayed({
                    onSuccessUpdateMultipleDueDateDelayed(this)
                }, 500)
            }
            showToastError(getString(R.string.success_update_multiple_due_date_sub, totalSuccess.toString()))
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Uploaded comment files join listAttachCommentAdd, send is enabled, and the list shows the
     * presenter's uploads, or hides when there are none and no draft is cached.
     */
    override fun onSuccessUploadFileComment(listResponse: ArrayList<DataUploadFileEntity>) {
        try {
            listAttachCommentAdd.addAll(listResponse)
            enableWriteComment(true)

            if (mPresenter.filesUploads.isNotEmpty()) {
                fileCommentAdapter.setItems(mPresenter.filesUploads)
                if (requireView().findViewById<RecyclerView>(R.id.rvFileComment).visibility != View.VISIBLE) {
                    requireView().findViewById<RecyclerView>(R.id.rvFileComment).visibility = View.VISIBLE
                }
            } else {
                if (!isHaveCacheComment) {
                    fileCommentAdapter.setItems(arrayListOf())
                    requireView().findViewById<RecyclerView>(R.id.rvFileComment).visibility = View.GONE
                }
            }

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }


    @Subscribe
    fun onTagEvent(event: AddTagEvent) {
        if (event.taskId != mPresenter.taskDetail?.taskID) return
        if (event.isAdd) {
            mPresenter.taskDetail?.addTag(event.tag)
            addTag(event.tag, 0)
            // Made visible in case the task had no tags before.
            if (requireView().findViewById<FlexboxLayout>(R.id.flTag).visibility == View.GONE) {
                requireView().findViewById<FlexboxLayout>(R.id.flTag).visibility = View.VISIBLE
            }
        } else {
            mPresenter.taskDetail?.removeTag(event.tag)
            removeTag(event.tag)
        }


        setViewTag()
    }

    @Subscribe
    fun onTakePictureAgain(event: EventTakePictureAgain) {
        try {
            if (event.navigateScreen == EnumImageCropScreen.SCREEN_TASK_DETAIL.navigateScreen) {
                processOpenCamera(false)
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    @Subscribe
    fun onTaskDetailUpdateEvent(event: TaskDetailUpdateEvent) {
        try {
            isChange = true
            mPresenter.getTaskDetailCreateTask(taskID)
            if (!isCreateTaskChild) {
                activity?.let { MISACommon.hideSoftKeyboard(it) }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    @Subscribe
    fun onUpdateApprovalSuccess(event: TaskApprovalUpdateEvent) {
        isChange = true
        getTaskDetail(false)

        if (KeyboardVisibilityEvent.isKeyboardVisible(mActivity)) {
            Handler().postDelayed({
                onUpdateApprovalSuccessDelayed(this)
            }, 500)

        }
        activity?.let {
            MISACommon.checkShowNPS(it.supportFragmentManager, true)
        }
    }








    @Subscribe
    fun onUpdateProportionSuccess(event: UpdateProportionSuccessEvent) {
        try {
            // Tải lại chi tiết công việc và danh sách hoạt động/bình luận
            getTaskDetail(true)
            isRefresh = true
            if (isShowAllActivity) {
                taskLogSize = 0
                getTaskLogByTaskID()
            } else {
                commentSize = 0
                getTaskComment()
            }
            rvLog.clear()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    @Subscribe
    fun onUploadImageCropSuccess(event: EvenCropImageSuccess) {
        try {
            event.arrFileFolder?.let { onChooseImageDone(it) }
            if (event.typeScreen == EnumCropByTypeScreen.FROM_GALLERY.type) {
                mChooseImageDialogFragment?.dismissAllowingStateLoss()
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * The field is set even if updating the adapter throws.
     */
    fun setShowAllActivity(value: Boolean) {
        try {
            logAdapter.isShowAllActivity = value
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
        isShowAllActivity = value
    }

    /**
     * Hiển thị view người thực hiện
     */
    override fun setViewImplementer() {
        /*Hiển thị view người thực hiện*/
        val assigneeID = mPresenter.taskDetail?.assigneeID
        // Shows the assignee with avatar, or the empty row, then the send-for-approval button
        // under the same rule as setViewApproval.
        if (!assigneeID.isNullOrEmpty()) {
            requireView().findViewById<RelativeLayout>(R.id.rlImplementerNoData).gone()
            requireView().findViewById<RelativeLayout>(R.id.rlImplementer).visible()

            requireView().findViewById<TextView>(R.id.tvImplementer).text =
                mPresenter.taskDetail?.assigneeName
            context?.let { context ->
                val userAvatarColor = MISACommon.getUserAvatarColor(Member(recordID = assigneeID), context)
                requireView().findViewById<AvatarView>(R.id.avAvatar)
                    .setTextAvatar(mPresenter.taskDetail?.assigneeName, userAvatarColor)
                    .setAvatarFromId(assigneeID)
            }
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rlImplementerNoData).visible()
            requireView().findViewById<RelativeLayout>(R.id.rlImplementer).gone()
        }

        /*Hiển thị view yêu cầu phê duyệt để kết thúc công việc*/
        val isShowSendApproval =
            if (mPresenter.taskDetail?.isApprovalFinish == EIsApprovalFinish.HAS_APPROVAL.code
                && (mPresenter.taskDetail?.taskApprovalStatus == ETaskApprovalStatus.REJECT_APPROVAL.code
                        || mPresenter.taskDetail?.taskApprovalStatus == -1
                        || mPresenter.taskDetail?.taskApprovalStatus == null)
            ) {
                if (mPresenter.taskDetail?.process == 100 && mPresenter.taskDetail?.status != TaskStatusEnum.DONE.codeInt && mPresenter.taskDetail?.assigneeID == userLogin.userID) {
                    true
                } else {
                    false
                }
            } else {
                false
            }
        requireView().findViewById<View>(R.id.rlSendApproval).visibility =
            if (isShowSendApproval) View.VISIBLE else View.GONE
    }

    /**
     * cập nhật checklist
     */
    override fun updateCheckListSuccess() {
        // Checklist saved: the activity tab restarts from page 1 if it is showing.
        try {
            isChange = true
            if (isShowAllActivity) {
                taskLogSize = 0
                getTaskLogByTaskID()
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }


    /**
     * load custom field
     */
    override fun updateCustomField(
        listCustomField: List<CustomField>,
        customFieldValue: String?,
    ) {
        // Rebuilds custom fields from the project's field list and the task's JSON values. The
        // first pass keeps visible fields the user may view, top-level only, once each, giving
        // table fields their child columns as headers. The second pass parses values at the first
        // visible field and copies them by id: decimals lose trailing zeros, multi-selects take
        // their id list. Then fields from other projects are fitted and location fields split off.
        try {
            listCustomFieldItemInList?.clear()
            listCustomFieldWithDataForUpdate?.clear()
            listConfigCustomViewForDisplay.clear()

            if (listCustomField.isNotEmpty()) {
                for (item in listCustomField) {
                    if (item.isShow == true) {
                        if (MISACommon.checkPerViewCustomFieldInTask(
                                mPresenter.listProject?.firstOrNull { it?.projectID == mPresenter.taskDetail?.projectID },
                                item,
                                mPresenter.responseDataDetail
                            )
                        ) {
                            if (item.parentID == null) {
                                val itemParent = item
                                // Table fields collect their child fields as column headers.
                                if (itemParent.dataType == EnumCustomFieldDataType.TABLE.value) {
                                    itemParent.listHeader = arrayListOf()
                                    listCustomField.filter { it.parentID == itemParent.customFieldID }
                                        .forEach {
                                            itemParent.listHeader?.add(it)
                                        }
                                }
                                // Each field id is displayed once.
                                if (listConfigCustomViewForDisplay.firstOrNull { it.customFieldID == itemParent.customFieldID } == null) {
                                    if (itemParent.dataType == EnumCustomFieldDataType.TABLE.value) {
                                        val listItemChild =
                                            listCustomField.filter { it.customFieldID == itemParent.customFieldID }
                                        if (listItemChild.isNotEmpty()) {
                                            itemParent.customFieldTaskDetailID =
                                                listItemChild.lastOrNull()?.customFieldTaskDetailID
                                        }
                                    }
                                    listConfigCustomViewForDisplay.add(itemParent)
                                }
                            }
                        }
                    }
                }
                for (item in listCustomField) {
                    if (item.isShow == true) {
                        if (customFieldValue != null) {
                            listCustomFieldWithDataForUpdate =
                                MISACommon.convertJsonToList(
                                    customFieldValue,
                                    object :
                                        TypeToken<ArrayList<CustomFieldUpdate?>?>() {}.type
                                )
                            listCustomFieldWithDataForUpdate?.forEach { customFieldUpdate ->
                                listCustomField.forEach {
                                    if (it.customFieldID == customFieldUpdate.customFieldID) {
                                        when (it.dataType) {
                                            EnumCustomFieldDataType.DECIMAL.value -> {
                                                // Only zeros after a single decimal digit, or an
                                                // all-zero fraction, are cut: "12.500" becomes
                                                // "12.5", "3.00" becomes "3", and "1.250" stays as
                                                // it is.
                                                it.customFieldValue =
                                                    customFieldUpdate.taskValue?.replace(
                                                        Regex("\\.0+$|(?<=\\.[0-9])0+$"),
                                                        "",
                                                    )
                                            }

                                            EnumCustomFieldDataType.MUTIL_SELECT.value -> {
                                                it.taskValueMultiID = customFieldUpdate.taskValueMultiID
                                            }

                                            else -> it.customFieldValue = customFieldUpdate.taskValue
                                        }
                                    }
                                }
                            }
                        }
                        // The loop ends after the first visible field, so the values are parsed
                        // once.
                        break
                    }
                }
                processCustomFieldNotInProject()
                requireView().findViewById<LinearLayout>(R.id.frCustomField).visible()
            }
            if (listConfigCustomViewForDisplay.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.frCustomField).gone()
            }
            // The redraw waits half a second.
            Handler().postDelayed(
                fun() {
                    this.setupDataCustomFieldNotLocal()
                },
                500L,
            )
            itemsLocationCustomField.clear()
            listConfigCustomViewForDisplay.forEach {
                if (it.dataType == EnumCustomFieldDataType.LOCATION.value)
                    itemsLocationCustomField.add(it)
            }
            adapterLocationCustomField.notifyDataSetChanged()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Presenter bound to this view and the base fragment's disposables.
     */
    override fun getPresenter() = TaskDetailPresenter(this, compositeDisposable)


    @Subscribe
    fun uploadImageByTakeCameraSuccess(event: EvenTakePictureDontCrop) {
        try {
            if (mPresenter.taskDetail?.taskID == event.taskID &&
                event.navigateScreen == EnumImageCropScreen.SCREEN_TASK_DETAIL.navigateScreen
            ) {
                if (event.fileModel?.fileName.isNullOrEmpty() == false) {
                    if (MISACommon.isValidateFile(event.fileModel?.fileName!!)) {
                        // check hide/visible list file or file comment
                        if (isAttachComment) {
                            if (requireView().findViewById<RecyclerView>(R.id.rvFileComment).visibility != View.VISIBLE) {
                                requireView().findViewById<RecyclerView>(R.id.rvFileComment).visibility = View.VISIBLE
                            }
                            mPresenter.uploadFile(
                                mPresenter.taskDetail,
                                arrayListOf(event.fileModel!!),
                                true)
                        } else {
                            if (requireView().findViewById<LinearLayout>(R.id.lnDocument).visibility != View.VISIBLE) {
                                requireView().findViewById<LinearLayout>(R.id.lnDocument).visibility = View.VISIBLE
                            }
                            mPresenter.uploadFile(
                                mPresenter.taskDetail,
                                arrayListOf(event.fileModel!!),
                                false)
                        }
                    } else {
                        showToastError(mActivity.resources.getString(R.string.invalid_file))
                    }
                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    @Subscribe
    fun checkShowNPS(event: EventCheckShowNPS) {
        try {
            activity?.let {
                MISACommon.checkShowNPS(it.supportFragmentManager, true)
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Task id for the composer, 0 when there is no detail.
     */
    private fun setCommentInfo() {
        taskId = mPresenter.taskDetail?.taskID ?: 0
    }

    /**
     * show chose image
     */
    private fun showChooseImage(mode: Int?) {
        // After permission, opens the image picker with the given crop mode; chosen files upload
        // to the comment or the task according to isAttachComment.
        mActivity.requestPermissionCamerasOrFile {
            mChooseImageDialogFragment =
                ChooseImageDialogFragment.newInstance(
                    arrayListOf(),
                    cropEnable = mode,
                    navigateScreen = EnumImageCropScreen.SCREEN_TASK_DETAIL.navigateScreen
                )
            mChooseImageDialogFragment?.setDoneConsumer {
                try {
                    if (it is List<*>) {
                        if (isAttachComment) {
                            // Kiem tra RecyclerView hien thi hay khong de update visible cho dung
                            if (requireView().findViewById<RecyclerView>(R.id.rvFileComment).visibility != View.VISIBLE) {
                                requireView().findViewById<RecyclerView>(R.id.rvFileComment).visible()
                            }
                            mPresenter.uploadFile(
                                mPresenter.taskDetail, it as ArrayList<FileModel>, true
                            )
                        } else {
                            if (requireView().findViewById<LinearLayout>(R.id.lnDocument).visibility != View.VISIBLE) {
                                requireView().findViewById<LinearLayout>(R.id.lnDocument).visible()
                            }
                            mPresenter.uploadFile(
                                mPresenter.taskDetail, it as ArrayList<FileModel>, false
                            )
                        }
                    }
                } catch (ex: Exception) {
                    MISACommon.handleException(ex)
                }
            }
            mChooseImageDialogFragment?.show(parentFragmentManager, null)
        }
    }

    /**
     * show chose image de upload chu ky
     */
    internal fun showChooseImageUploadSign() {
        // The same picker for signing, but chosen images upload as task documents.
        mActivity.requestPermissionCamerasOrFile {
            mChooseImageDialogFragment =
                ChooseImageDialogFragment.newInstance(
                    arrayListOf(),
                    navigateScreen = EnumImageCropScreen.SCREEN_TASK_DETAIL.navigateScreen
                )
            mChooseImageDialogFragment?.setDoneConsumer {
                try {
                    if (it is List<*>) {
                        mPresenter.uploadFile(
                            mPresenter.taskDetail, it as ArrayList<FileModel>, false
                        )
                    }
                } catch (ex: Exception) {
                    MISACommon.handleException(ex)
                }
            }
            mChooseImageDialogFragment?.show(parentFragmentManager, null)
        }
    }

    /**
     * Khi bam vao chuc nang them subtask
     * Neu subtask cuoi co editText focus duoc thi show keyboard cho editText do
     * Neu khong thi mo rv subtask (neu dang an) va them subtask moi
     * Moi them subtask xong thi show keyboard cho editText
     */
    internal fun addSubTask() {
        // After 200 ms, focuses the last row's editor when it can take focus, else reveals the
        // section, adds a new row and focuses it after a short delay.
        checkPermissionTask(TaskPermissionEnum.EditTaskChilds) {
            Handler().postDelayed({
                val editText = subTaskAdapter.getItem(subTaskAdapter.itemCount - 1)?.editText
                if (editText != null && editText.isFocusable) {
                    requireView().findViewById<RecyclerView>(R.id.rvSubTask).visibility = View.VISIBLE
                    MISACommon.showKeyboardWithEditText(editText)
                } else {
                    if (requireView().findViewById<RecyclerView>(R.id.rvSubTask).visibility == View.GONE) {
                        requireView().findViewById<RecyclerView>(R.id.rvSubTask).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.rlSubTask).visibility = View.VISIBLE
                    }
                    val newSubTask = TaskDetailEntity()
                    subTaskAdapter.addItem(newSubTask)
                    subscribeWithDelay {
                        newSubTask.editText?.let {
                            MISACommon.showKeyboardWithEditText(it)
                        }
                    }
                }
            }, 200L)
        }
    }

    /**
     * Loads the project's templates; getAllByProjectSuccess opens them.
     */
    internal fun getAllByProject(projectId: Int?) {
        // danh sach duing chung
        mPresenter.getAllByProject(projectId)
    }


    /**
     * Gọi API chi tiết task
     */
    private fun getTaskDetail(isShowDialogLoading: Boolean) {
        // The flag decides whether the loading dialog shows.
        mPresenter.getTaskDetail(taskID, isShowDialogLoading)
    }

    /**
     * Nothing to do here; onComment already added the entry.
     */
    override fun addCommentSuccess(comment: TaskActivityLogEntity) {
    }


    /**
     * Dung lang nghe cap nhat vi tri
     */
    private fun stopLocationUpdates() {
        // Removes the callback from the current client when both exist.
        mlocationCallback?.let { fusedLocationClient?.removeLocationUpdates(it) }
    }



    /**
     * Pairs a list field's options with its id; isExist matches entries by that id.
     */
    data class CustomFieldListWithListData(
        var list: ArrayList<CustomFieldItemInList>?,
        var customFieldId: Int,
    )





    override fun getLayoutId(): Int {
        return R.layout.fragment_task_detail
    }


    override fun getAllByProjectFail() {
        showToastError(getString(R.string.ServiceError))
    }

    /**
     * Uses the interface's default behaviour.
     */
    override fun updateColumnKanBanDetail(isEnable: Boolean) {
        super<ITaskDetailView>.updateColumnKanBanDetail(isEnable)
    }

    /**
     * A failed task load leaves the screen.
     */
    override fun onGetTaskFail() {
        this.mActivity.onBackPressed()
    }

    /**
     * A failed detail load finishes the activity.
     */
    override fun getDetailFail() {
        mActivity.finish()
    }

    /**
     * A failed log load hides the adapter's loading row.
     */
    override fun getTaskFail() {
        logAdapter.hideLoading()
    }

    /**
     * Mention candidates arrived, so the popup is built.
     */
    override fun getListMentionSuccess() {
        initListViewMention()
    }

    override fun onFailTaskArchive() {
    }


    /**
     * False, so the base class does not hide the keyboard on touches outside an editor here.
     */
    override var isHideKeyBroadWhenTouchOutSiteEditext: Boolean = false



    /**
     * Returns the file under the app's files directory, or null when the name resolves outside it:
     * "a/b.txt" stays inside, "../x" gives null. Canonical paths resolve ".." and links before the
     * prefix check.
     */
    private fun resolveFileInFilesDir(fileName: String?): File? {
        val baseDir = requireContext().filesDir.canonicalFile
        val file = File(baseDir, fileName.toString()).canonicalFile
        return if (file.path.startsWith(baseDir.path + File.separator)) file else null
    }

}
