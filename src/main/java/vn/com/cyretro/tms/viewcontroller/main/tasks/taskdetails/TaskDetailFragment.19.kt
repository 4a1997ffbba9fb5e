package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.location.LocationSettingsRequest
import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import java.io.File
import java.util.Timer
import java.util.UUID
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.FileUtility
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.customview.dialog.DialogConfimrMessage
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerView
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.files.EFileType
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.TaskActivityLogEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.eventbus.TaskDetailAddDescriptionEvent
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ImplementAndRelateDialog
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.CommentVH
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.decorations.HorizSpaceLayoutDecoration

/**
 * Task detail screen. It shows the task, its activity log, comments, sub-tasks and custom fields,
 * and receives results from the presenter through ITaskDetailView.
 */
class TaskDetailFragment : BaseFragment<TaskDetailPresenter>(), ITaskDetailView {
    private var isChildTask: Boolean = false
    private var isChangeCustomFieldValue: Boolean = false
    private var isExpandLog: Boolean = true
    private var callBackFragment: CallBackFragment? = null
    private var customFieldLocation: CustomField? = null
    private var taskLogSize: Int = 10
    private var cameraCount = 0
    private var captureImageFile: File? = null
    var dirPath: String? = null
    private var builder: LocationSettingsRequest.Builder? = null
    var subTaskSelected: TaskDetailEntity? = null
    private lateinit var rvLog: ExtRecyclerView<TaskActivityLogEntity, CommentVH>

    //Bắt sự kiện onFocus cho phép kết hợp hiển thị tùy chọn send message với textChange
    private var commentFocusChangeListener: View.OnFocusChangeListener =
        View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // On focus, the keyboard is forced up and the send footer replaces the implementer
                // info.
                activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
                requireView().findViewById<RelativeLayout>(R.id.rlFooterComment).visibility =
                    View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.rlImplementerInfo).visibility =
                    View.GONE
            } else {
                // On blur, the footer stays visible while the comment holds non-blank text. Only
                // an empty or whitespace-only comment switches back to the implementer info.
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

    interface CallBackFragment {
        fun callBackFragment(isChangeCustomFieldValue: Boolean)
    }


    /**
     * Two modes. When taskLogSize is 1 the whole list is replaced. Otherwise the page is placed in
     * front of the items already shown, keeping its own order.
     */
    override fun getLogTaskSuccess(data: ArrayList<TaskActivityLogEntity>?) {
        try {
            requireView().findViewById<ProgressBar>(R.id.progressLoadActivity).visibility = View.GONE

            // A page of fewer than 5 entries hides "watch more". A null list counts as 0.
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
                // The page is walked backwards and then each item is inserted at index 0, so the
                // order is restored. For example, [a, b, c] becomes [c, b, a], and the inserts
                // give [a, b, c, old items]. An empty list gives the range -1 downTo 0, which runs
                // no iterations.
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
     * A caller-supplied consumer takes priority and no dialog is opened. Otherwise the dialog
     * targets subTaskSelected when it is set, and the main task when it is not.
     */
    override fun getUserProjectSuccess(consumer: (() -> Unit)?) {
        if (consumer != null) {
            consumer.invoke()
            return
        }
        // Trường hợp chọn người thực hiện cho công việc con
        var taskDetailEntity: TaskDetailEntity? = null
        taskDetailEntity = getMPresenter().taskDetail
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
        // The EditAssignee permission is always checked against the main task, even when a
        // sub-task is selected.
        menuDialog.setEnableImplementer(
            MISACommon.hasTaskPermissionV2(
                getMPresenter().taskDetail,
                TaskPermissionEnum.EditAssignee,
                context
            )
        )
        menuDialog.setTaskDetail(getMPresenter().taskDetail)
        menuDialog.setListMember(getMPresenter().listMember)
        menuDialog.setRelatePeopleList(taskDetailEntity?.peopleRelate)
        menuDialog.setProjectId(taskDetailEntity?.projectID)
        //Thay đổi người phụ trách
        menuDialog.selectImplementerConsumer = fun(member: Member?) {
            // A null member or an empty userID means the assignee is being removed.
            if (member?.userID.isNullOrEmpty()) { //Gỡ người phụ trách
                getMPresenter().deleteAssignee()
                taskDetailEntity?.assignee = null
                setViewImplementer()
            } else {
                // For the main task the change is only applied locally and to the view. For a
                // sub-task it is sent through the presenter and its row is refreshed. Picking the
                // current assignee again does nothing in both cases.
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
                    getMPresenter().updateAssignee(taskDetailEntity)
                    getMPresenter().setTaskPeopleRelate(taskDetailEntity)
                    getSubTaskAdapter().notifyItemChanged(taskDetailEntity)
                }
            }
        }
        val consumerRelatePeople = RelatePeopleConsumer(taskDetailEntity, this)
        menuDialog.selectRelatePeopleConsumer = consumerRelatePeople
        // Batch delivery asks for confirmation first, with the member count filling both
        // placeholders. Cancel leaves the menu open. Accept distributes the main task and closes
        // the menu.
        menuDialog.selectBatchDeliveryConsumer = fun(data: ArrayList<Member>?) {
            //Hiển thị dialog confirm
            val dialogConfirm = DialogConfimrMessage.newInstance(
                title = null,
                message = getString(R.string.popup_warning_batch_delivery, data?.size.toString(),data?.size.toString() ),
                positive = getString(R.string.accept),
                negative = getString(R.string.cancel_button),
                listener = object : DialogConfimrMessage.DialogInfoListener {
                    override fun onClickPossitive() {
                        //Gọi thêm người phối hợp
                        getMPresenter().distributeTask(getMPresenter().taskDetail, data)
                        menuDialog.dismiss()
                    }

                    override fun onClickNegative() {

                    }

                }, imageResource = R.drawable.bg_accept_blue_selector
            )
            dialogConfirm.show(parentFragmentManager)
        }
        menuDialog.show(parentFragmentManager)
    }


    @SuppressLint("ClickableViewAccessibility")
    override fun initView(view: View) {
        mActivity.window.statusBarColor = Color.WHITE
        // The guard matters because EventBus throws if the same subscriber registers twice.
        // Registration is what lets onAddDescription receive events.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        dirPath = context?.let { MISACommon.getExternalPath(it) }
        mActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        rvLog = requireView().findViewById(R.id.rvActivity)
        rvLog.setNestedScrollingEnabled(false)
        requireView().findViewById<AppCompatImageView>(R.id.ivClose).onClick {
            mActivity.onBackPressed()
            // The parent is told whether custom field values changed, after the back navigation
            // has started.
            getCallBackFragment()?.callBackFragment(this.isChangeCustomFieldValue())
        }

        requireView().findViewById<TextView>(R.id.tvWatchMoreComment).apply {
            gone()
            setOnClickListener {
                // The pre-increment means the first tap requests 11 entries, and each later tap
                // asks for one more.
                getMPresenter().getActivityLogTask(
                    getMPresenter().taskDetail?.taskID, ++taskLogSize
                )
            }
        }

        requireView().findViewById<AvatarView>(R.id.ivSubTaskAssigner).setOnClickListener {
            // Clearing the selection makes the member dialog act on the main task, not a
            // previously chosen sub-task.
            this.subTaskSelected = null
            getMPresenter().getTaskMember(getMPresenter().taskDetail)
        }

        requireView().findViewById<AppCompatImageView>(R.id.ivSubTaskDueDate).setOnClickListener {
            val datePicker = DateTimePicker(
                layoutInflater,
                activity,
                subTaskSelected?.dueDate?.getMillisecondV3(),
                true,
                null, true
            )

            val datePickerPopup = DatePickerPopup(
                map = HashMap(),
                title = getString(R.string.duedate),
                datePicker = datePicker,
                consumer = fun(time: Map<String, Any>) {
                    val dueDate = datePicker.getDateTime()
                    //Nếu là trạng thái hoàn thành => cập nhật cả ngày hoàn thành
                    val sendTask =
                        SubTaskReq.ParametersDueDate(
                            ComparatorDateUtil.getClosestDateDueDateMinimum(dueDate, null)
                        )
                    // A completed sub-task gets its completed date set to the new due date. Any
                    // other status sends null.
                    sendTask.completedDate =
                        if (subTaskSelected?.statusID == MISAConstant.STATUS_COMPLETED_ID) {
                            sendTask.dueDate
                        } else {
                            null
                        }

                    getMPresenter().updateSubTaskFields(
                        subTaskSelected,
                        sendTask
                    )
                }
            )
            // The popup is skipped when the fragment has no fragment manager.
            fragmentManager?.let {
                datePickerPopup.show(it)
            }
        }

        // Bundle arguments are only read for a top-level task.
        if (!isChildTask) getBundleData()
        getTaskDetail(true)
        initRecyclerView()

        requireView().findViewById<RecyclerView>(R.id.rvBackground).addItemDecoration(
            HorizSpaceLayoutDecoration(mActivity)
        )

        requireView().findViewById<RecyclerView>(R.id.rvFileComment).addItemDecoration(
            HorizSpaceLayoutDecoration(mActivity)
        )
        createAddTag()
        setupLocationCustomField()
        initRecyclerViewPeopleRelate()
        setViewShowAllActivity()
        initRcvCustomField()
        setTimer(Timer())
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
        // If the field held focus, clearing it runs the listener's hide branch, so the comment
        // footer starts hidden.
        requireView().findViewById<EditText>(R.id.edComment).clearFocus()

        requireView().findViewById<RelativeLayout>(R.id.rlSendApproval).onClick {
            processSendRequestApproval()
        }
        getMPresenter().getUserInfo()

        requireView().findViewById<SwipeRefreshLayout>(R.id.swSwipeRefreshLayout).setOnRefreshListener {
            // Refresh reloads the detail. The log is fetched with 1 while expanded, otherwise with
            // the current taskLogSize.
            getMPresenter().getTaskDetail(getMPresenter().taskDetail?.taskID, false)
            //Gọi log hoạt động
            if (isExpandLog) getMPresenter().getActivityLogTask(
                getMPresenter().taskDetail?.taskID, 1
            ) else getMPresenter().getActivityLogTask(
                getMPresenter().taskDetail?.taskID, this.taskLogSize
            )
        }
    }

    /**
     * Matches by customFieldId only. A null or empty list returns false.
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
        super.onActivityResult(requestCode, resultCode, data)
        // Picker (100) and camera (300) results are only handled on RESULT_OK. The location
        // settings result (102) is handled for every result code.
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
                        // When the display name has no dot, the resolved file's name is used. That
                        // is null if getFile failed.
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
                    // A random name keeps repeated captures from sharing a file name.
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
        if (requestCode == 102) {
            when {
                resultCode == Activity.RESULT_OK -> {
                    startLocationUpdates()
                    this.customFieldLocation?.isCheckLocation = true
                    this.customFieldLocation?.let {
                        this.checkLocation(it)
                    }
                    // Cleared so a later settings result does not re-check the same field.
                    this.customFieldLocation = null
                }
                else -> {
                    // Any result other than OK shows the location settings check again, if a
                    // request builder exists.
                    builder?.let { this.checkLocationSetting(it) }
                }
            }
        }
    }

    @Subscribe
    fun onAddDescription(event: TaskDetailAddDescriptionEvent) {
        // Events for other tasks are ignored.
        if (event.taskId != getMPresenter().taskDetail?.taskID) return
        getMPresenter().taskDetail?.description = event.description
        setViewDescription()
        // The local copy keeps the description as received, while the value sent has every "<\"
        // turned into "<".
        getMPresenter().updateField(
            getMPresenter().taskDetail,
            TaskDetailEntity(
                description = event.description?.replace(
                    "<\\",
                    "<"
                )
            )
        )
    }
}
