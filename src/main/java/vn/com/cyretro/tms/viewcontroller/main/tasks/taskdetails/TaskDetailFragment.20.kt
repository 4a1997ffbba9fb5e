package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import android.Manifest
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import java.util.Date
import unnamed.CollectionUtils
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.AudioPlayerView
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerView
import vn.com.cyretro.tms.entity.enums.TaskLogActionEnum
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.TaskActivityLogEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.eventbus.CloneTaskEvent
import vn.com.cyretro.tms.eventbus.DeleteAttachFileEvent
import vn.com.cyretro.tms.eventbus.ReloadTaskEvent
import vn.com.cyretro.tms.eventbus.TaskApprovalSaveEvent
import vn.com.cyretro.tms.eventbus.TaskDeleteEvent
import vn.com.cyretro.tms.eventbus.TaskDetailAddCommentEvent
import vn.com.cyretro.tms.eventbus.TaskDetailEditNameEvent
import vn.com.cyretro.tms.eventbus.TaskDetailUpdateEvent
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.utils.keyboard.KeyboardVisibilityEvent
import vn.com.cyretro.tms.viewcontroller.main.dialogs.TaskDetailDialog
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.CommentVH

/**
 * The no-argument Handler, onBackPressed and onRequestPermissionsResult are deprecated platform
 * APIs used below.
 */
@Suppress("DEPRECATION")
class TaskDetailFragment : BaseFragment<TaskDetailPresenter>(), ITaskDetailView {

    private var taskCommentID: Int? = null
    var taskID: Int = -1
    private lateinit var rvLog: ExtRecyclerView<TaskActivityLogEntity, CommentVH>
    private var isChange = false
    /**
     * When true the log list holds the full activity log, otherwise only comments; each reload
     * below picks its loader from this flag.
     */
    private var isShowAllActivity = false//true khi set cờ là Hiện tất cả thì set về false
    private var commentSize = 0
    private var taskLogSize = 0
    var detailDialog: TaskDetailDialog? = null
    private var isPermissionLocation = true
    var comment: String? = null
    var attachments: String? = null
    var listAttachEdit: ArrayList<FileModel>? = null
    var parentComment: TaskActivityLogEntity? = null
    var commentId = 0
    private var taskId: Int? = null
    private var customFieldLocation: CustomField? = null
    private var fusedLocationClient: FusedLocationProviderClient? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ADJUST_RESIZE keeps the comment box above the soft keyboard, and STATE_VISIBLE shows the
        // keyboard on entry.
        activity?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
        )
    }

    @Subscribe
    fun onDeleteAttachFileEvent(event: DeleteAttachFileEvent) {
        try {
            // Resets only the paging counter of the active mode to 0 so loading restarts from the
            // first page, then empties the list before the new data arrives.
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
        // Only deletions of children of the task on screen are handled; other tasks' events are
        // ignored.
        if (mPresenter.taskDetail?.taskID != event.parentID) return
        mPresenter.taskDetail?.childTasks?.let { childTasks ->
            CollectionUtils.removeAll(childTasks) {
                // event.taskID is converted with toInt() so it compares with the Int taskID of
                // each child.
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
        // The update carries only the new name, so no other field of the task is touched.
        mPresenter.updateField(mPresenter.taskDetail, TaskDetailEntity(taskName = event.name))
        EventBus.getDefault().post(TaskDetailUpdateEvent())
    }

    @Subscribe
    fun onComment(event: TaskDetailAddCommentEvent) {
        try {
            if (event.taskId != mPresenter.taskDetail?.taskID)
                return

            var entity: TaskActivityLogEntity? = null
            // state 1 is a new comment built locally; any other state edits an existing comment in
            // place.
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
                // A reply whose parent is not in the loaded list is not shown locally, but it is
                // still sent by addComment below.
                if (entity.parentCommentID != null) {
                    // A reply is attached to its parent comment in the list
                    rvLog.adapter.items?.forEachIndexed { index, taskActivityLogEntity ->
                        if(taskActivityLogEntity?.taskCommentID == entity.parentCommentID){
                            rvLog.getItem(index)?.listParentComment?.add(entity!!)
                            rvLog.notifyDataSetChanged()
                        }
                    }
                }else {
                    // An empty list gets the first item via addItem; otherwise the new top-level
                    // comment is appended at the end.
                    if (rvLog.adapter.items.isNullOrEmpty()) {
                        rvLog.addItem(0, entity!!)
                    } else {
                        logAdapter.items?.add(entity!!)
                        logAdapter.notifyDataSetChanged()
                    }
                }
            } else {
                // Only top-level items are matched here; replies are matched in the nested loop
                // below.
                entity = logAdapter.items?.firstOrNull { it?.taskCommentID == event.comment?.taskCommentID }
                logAdapter.items?.forEach { taskActivityLog ->
                    taskActivityLog?.listParentComment?.forEach continues@{
                        if (it.taskCommentID == event.comment?.taskCommentID) {
                            it.hasHistoryLog = 1
                            it.commentContent = event.comment?.commentContent
                            logAdapter.notifyDataSetChanged()
                            // This return only skips to the next reply, so matching continues
                            // through every list.
                            return@continues
                        }
                    }
                }
                // entity stays null when the edited comment is a reply, so these calls change
                // nothing.
                entity?.hasHistoryLog = 1
                entity?.commentContent = event.comment?.commentContent
                logAdapter.notifyItemChanged(entity)
            }
            mPresenter.addComment(event.comment, entity)
            requireView().findViewById<LinearLayout>(R.id.lnCommentRoot).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.lnBottomTask).visibility = View.VISIBLE
            requireView().findViewById<EditText>(R.id.edComment).setText("")
            // Clears the compose state so the next comment starts fresh and is not treated as an
            // edit or reply.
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

    override fun onDestroy() {
        // isChange is set after an approval save, so other screens get one refresh when this one
        // closes.
        if (isChange) {
            EventBus.getDefault().post(TaskDetailUpdateEvent())
        }
        // Location updates are stopped in both onPause and onDestroy; the null check skips the
        // call when no client was created.
        if (fusedLocationClient != null) stopLocationUpdates()
        customFieldLocation = null
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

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
        // Only request code 123 is handled, and only the first result decides between the alert
        // and the location check.
        if (requestCode == 123 && grantResults.isNotEmpty()) {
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
                // Location is fetched only when both fine and coarse permission are granted.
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
        // The screen is left at once, since the task cannot be shown.
        mActivity.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        MISACommon.unHideSoftKeyboardWhenTouchOut(mActivity, requireView().findViewById<LinearLayout>(R.id.lnCommentRoot), null)
        // When location permission was missing, it is checked again on return, for example after
        // the user grants it outside the app.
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
            // Reopens the keyboard 500 ms later if it was open, since the reload can hide it.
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

    @Subscribe
    fun onReloadTaskEvent(event: ReloadTaskEvent) {
        // The checklist is emptied first so stale items from the previous task do not stay visible
        // while the new detail loads.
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
            // A null id becomes 0 in taskID, while the presenter still gets the raw event.idTask.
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


}
