package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import android.content.Intent
import android.content.Intent.ACTION_VIEW
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.EditText
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerView
import vn.com.cyretro.tms.entity.enums.FileMimeTypeEnum
import vn.com.cyretro.tms.entity.enums.SubTaskActionEnum
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.tasks.TaskActivityLogEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TokenDownloadPublicMultipleParam
import vn.com.cyretro.tms.entity.uploadfile.DataUploadFileEntity
import vn.com.cyretro.tms.entity.uploadfile.SaveFileObject
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.SwipeAndDragHelper
import vn.com.cyretro.tms.viewcontroller.main.dialogs.DialogCommentAction
import vn.com.cyretro.tms.viewcontroller.main.tasks.assigntome.adapters.BottomDecoration
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.CommentVH
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.TaskCheckListAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.TaskDetailActivityAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.TaskDetailChildTaskAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.TaskDetailFileAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.historycomment.HistoryCommentBottomSheet
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.reactionbottomsheet.ReactionBottomSheet
import vn.com.cyretro.tms.viewcontroller.viewimagefulls.ViewImageFullActivity

class TaskDetailFragment : BaseFragment<TaskDetailPresenter>(), ITaskDetailView {

    private val userLogin: User = MISACommon.getCacheUser()

    private lateinit var rvLog: ExtRecyclerView<TaskActivityLogEntity, CommentVH>
    /**
     * This list holds the files attached to the comment being written. Deleting a chip in the
     * comment attachment list removes the matching entry here.
     */
    private var listAttachCommentAdd: ArrayList<DataUploadFileEntity>
    private var listAttachEditSave: ArrayList<SaveFileObject>? = null
    /**
     * When set, the comment being written is a reply to this log entry.
     */
    private var parentComment: TaskActivityLogEntity? = null
    var taskCommentID: Int? = null
    /**
     * This stays -1 until a task ID is assigned. It is passed to the log adapter and the image
     * viewer.
     */
    private var taskID: Int = -1
    private var checklistListener: TaskCheckListAdapter.ItemListener

    // Sets up the RecyclerViews for sub-tasks, attachments, comment attachments, the activity log
    // and the checklist, with their callbacks.
    private fun initRecyclerView() {
        subTaskAdapter = TaskDetailChildTaskAdapter(mActivity, null, object : TaskDetailChildTaskAdapter.ItemListener {
            override fun onUpdate() {
                // IDs are collected in the adapter's current order so the presenter can store the
                // new sort order. Rows without a taskID are skipped, e.g. rows with IDs [5, null,
                // 9] give [5, 9].
                val listSubTask = arrayListOf<Int?>()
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
                    // A row without a taskID can't be opened, so the click is ignored.
                    if (subTask?.taskID == null) return@TaskDetailChildTaskAdapter

                    TaskBusiness.navigateToTaskDetail(
                        mActivity,
                        subTask.taskID,
                        isSubTask = true,
                        onClickReloadData = object : UpdateTaskEntity {
                            override fun onUpdate() {
                                // When the opened sub-task reports a change, this task's detail is
                                // fetched again.
                                getTaskDetail(false)
                            }
                        }
                    )
                }
                SubTaskActionEnum.ACTION_IME_DONE -> {
                    // Pressing Done only sets the flag. The sub-task is created in
                    // ACTION_LOST_FOCUS below, once the row loses focus.
                    shouldAddNewSubTask = true
                }
                SubTaskActionEnum.ACTION_LOST_FOCUS -> {
                    // A row with a name is created. A row left with an empty name is discarded.
                    if (!subTask?.taskName.isNullOrEmpty()) {
                        mPresenter.createTask(subTask)
                    } else {
                        // The empty draft row is removed in a post, so the list changes after the
                        // current focus-change callback returns rather than during it.
                        requireView().findViewById<RecyclerView>(R.id.rvSubTask).post {
                            subTaskAdapter.items?.remove(subTask)
                            subTaskAdapter.notifyDataSetChanged()
                        }
                    }
                }
                SubTaskActionEnum.CHOOSE_DUE_DATE -> {
                    if (subTask?.taskID == null) return@TaskDetailChildTaskAdapter

                    // The permission check answers through a callback. Only an exact true opens
                    // the dialog, and false or null does nothing.
                    TaskBusiness.getHasEditPermissionDetail(subTask, mActivity, object : ResultBooleanEntity {
                        override fun onGetData(value: Boolean?) {
                            if (value == true) {
                                MISACommon.showDueDateDialog(
                                    this@TaskDetailFragment.parentFragmentManager,
                                    getString(R.string.update_due_date),
                                    subTask.dueDate?.let { MISACommon.convertStringToDate(it) },
                                    null,
                                    subTask.calendarViewSubTask,
                                    false,
                                    object : IDueDateListener {
                                        override fun onResponseData(dueDate: DueDateResultEntity?) {
                                            mPresenter.updateDueDate(subTask, dueDate)
                                        }
                                    }
                                )
                            }
                        }
                    })
                }
                SubTaskActionEnum.CHOOSE_IMPLEMENTER -> {
                    if (subTask?.taskID == null) return@TaskDetailChildTaskAdapter
                    TaskBusiness.getHasEditPermissionDetail(subTask, mActivity, object : ResultBooleanEntity {
                        override fun onGetData(value: Boolean?) {
                            if (value == true) {
                                val selectedUserID = arrayListOf<Int?>()
                                // The current assignee is preselected when there is one. Otherwise
                                // the selection starts empty.
                                if (subTask.assigneeID != null) {
                                    selectedUserID.add(subTask.assigneeID)
                                }

                                MISACommon.showActionSelectListUsersByKeyword(
                                    selectedUserID,
                                    this@TaskDetailFragment.parentFragmentManager,
                                    KeyWordSelectUsersEnum.IMPLEMENTER,
                                    subTask.taskID,
                                    true,
                                    object : ISelectUser {
                                        override fun onGetUsers(
                                            isSelectAll: Boolean,
                                            listUserSelected: ArrayList<UserEntity>?
                                        ) {
                                            // Only the first selected user becomes the assignee.
                                            if (listUserSelected?.get(0)?.userID != null) {
                                                listUserSelected[0].userID?.let {
                                                    mPresenter.updateAssignee(
                                                        subTask,
                                                        it
                                                    )
                                                }
                                            }
                                        }
                                    }
                                )
                            }
                        }
                    })
                }

                SubTaskActionEnum.CHANGE_STATUS -> {
                    if (subTask?.taskID == null) return@TaskDetailChildTaskAdapter
                    TaskBusiness.getHasEditPermissionDetail(subTask, mActivity, object : ResultBooleanEntity {
                        override fun onGetData(value: Boolean?) {
                            if (value == true) {
                                TaskBusiness.showTaskStatus(subTask.taskID, requireActivity(), object : IOnClickTaskStatus {
                                    // Done completes the sub-task. Cancel calls completeTask with
                                    // false.
                                    override fun onClickDoneTask() {
                                        mPresenter.completeTask(subTask, true)
                                    }

                                    override fun onCancel() {
                                        mPresenter.completeTask(subTask, false)
                                    }

                                    override fun onClickStatus(status: TaskStatusEntity?) {
                                        mPresenter.updateStatus(subTask, status)
                                    }
                                })
                            }
                        }
                    })
                }
            }
        })

        fileAdapter = TaskDetailFileAdapter(mActivity, null, true, false, onClickMoreAttachItem = { fileModel ->
            showMoreActionForAttachItem(fileModel)
        }, clickListener = { audioPlayerView, fileModel, isDeleted ->
            if (!isDeleted) {
                if (fileModel?.masterType == 18) {// attachments of master type 18 open their web link
                    val openBrowserIntent = Intent(
                        Intent.ACTION_VIEW
                    ).setData(Uri.parse(fileModel.attachmentInformation?.webViewLink))
                    startActivity(openBrowserIntent)
                    return@TaskDetailFileAdapter
                }
                if (fileModel?.fileMimeType == FileMimeTypeEnum.AUDIO) {
                    if (!fileModel.linkDownload.isNullOrEmpty()) {
                        // Only one audio item plays at a time: every other item is flagged stopped
                        // before this one starts.
                        fileAdapter.data?.forEach {
                            it?.audioStopped = true
                        }
                        fileModel.audioStopped = false
                        fileAdapter.notifyDataSetChanged()
                        audioPlayerView.setAudioData(fileModel)
                        audioPlayerView.play()
                    } else {
                        // When there is no download link, a token is fetched first. Playback then
                        // starts from position 0 inside the callback.
                        mPresenter.getToken(
                            TokenDownloadPublicMultipleParam(
                                fileId = fileModel.fileId,
                                tenantCode = AppPreferences.getCacheUser().tenantCode
                            ), object : IGetToken {
                                override fun onGetToken(token: String?) {
                                    fileModel.token = token
                                    fileModel.audioStopped = false
                                    fileAdapter.notifyDataSetChanged()
                                    audioPlayerView.setAudioData(fileModel, 0)
                                    audioPlayerView.play()
                                }
                            }
                        )
                    }
                } else {
                    val fileList = fileAdapter.items
                    // Both a null list and an item not found give -1.
                    val index = fileList?.indexOf(fileModel) ?: -1
                    // When the detail is not loaded yet, an empty TaskDetailEntity is sent
                    // instead. It is serialized to JSON to pass it to the viewer activity.
                    val anotherDetail = mPresenter.taskDetail ?: TaskDetailEntity()
                    //Open ViewImageFullActivity
                    ViewImageFullActivity.start(
                        mActivity,
                        fileModel,
                        fileList,
                        index,
                        taskID,
                        anotherDetail = MISACommon.convertObjectToJson(anotherDetail)
                    )
                }
            }
        })

        fileCommentAdapter = TaskDetailFileAdapter(mActivity, null, false, true, clickListener = { audioPlayerView, fileModel, isDeleted ->
            if (isDeleted) {
                // deleteFile
                fileCommentAdapter.items?.remove(fileModel)
                fileCommentAdapter.notifyDataSetChanged()
                // The loop breaks right after removing, since removing from the list and then
                // stepping the for-in iterator again would throw ConcurrentModificationException.
                // Items match by fileID when both sides have one and by file name otherwise, and
                // only the first match is removed.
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
                    // The saved attachment entry is not removed but marked with state 3. This only
                    // happens when the edit list has entries, and only the first entry with a
                    // matching attachmentID is marked.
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
                // The viewer opens only while the item is still in the list, so an index of -1
                // opens nothing.
                if (index in 0 until (listFullPhoto?.size ?: 0)) {
                    val anotherDetail = mPresenter.taskDetail ?: TaskDetailEntity()
                    ViewImageFullActivity.start(
                            mActivity,
                            fileModel,
                            listFullPhoto,
                            index,
                            taskID,
                            anotherDetail = MISACommon.convertObjectToJson(anotherDetail)
                    )
                }
            }
        })
        // Comment attachments start as an empty list, not null, so the remove and emptiness checks
        // above work from the first use.
        fileCommentAdapter.items = ArrayList()
        val callback = SwipeAndDragHelper(
            subTaskAdapter,
            isSwipeEnabled = false,
            isDragEnabled = true
        )
        // Sub-tasks can be reordered by drag but not swiped away.
        val itemTouchHelper = ItemTouchHelper(callback)
        subTaskAdapter.setTouchHelper(itemTouchHelper)
        itemTouchHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rvSubTask))

        val clickLogListener: (TaskActivityLogEntity?) -> Unit = click@{
            // isTaskComment may arrive as Boolean true or as the number 1.0, and both count as a
            // comment. Other log entries and null ignore the click.
            if (it != null && it.isTaskComment == true || it != null && it.isTaskComment == 1.0) {
                val hasRemoveComment = MISACommon.hasTaskPermissionV2(
                    mainEntity = mPresenter.taskDetail,
                    permissionCheck = TaskPermissionEnum.DeleteOtherPeopleComment,
                    context = context
                )

                // Ownership is decided by comparing userID with the cached login user. The dialog
                // gets both this and the delete-others permission to decide which actions it
                // offers.
                val isCommentYourSelf =
                    it.userID == userLogin.userID

                DialogCommentAction(hasRemoveComment, isCommentYourSelf).setConsumer(
                    object : IClickCommentAction {
                        override fun onClick(isUpdateComment: Boolean) {
                            if (isUpdateComment) {
                                updateComment(it)
                            } else {
                                deleteComment(it)
                            }
                        }

                    }
                ).show(parentFragmentManager)
            }
        }

        // Links from the activity log go to the app with this package when it is installed, by
        // launching its named main activity. If the package has no launch intent, the link opens
        // through a plain ACTION_VIEW instead.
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
                // The flags were reset to 0 just above, which drops the launch flags that
                // getLaunchIntentForPackage sets. So only FLAG_ACTIVITY_CLEAR_TOP applies, and the
                // custom action and the ProcessLink extra tell the target activity what to open.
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
        logAdapter.taskDetailId = taskID
        // With isShowList set, the sheet lists who reacted. Otherwise the reaction is sent, but
        // only when entities is not null.
        logAdapter.reactionConsumer = { entities, listUserReaction, isShowList ->
            if (isShowList) {
                ReactionBottomSheet(listUserReaction).show(parentFragmentManager)
            } else {
                if (entities != null) {
                    mPresenter.reaction(entities)
                }
            }
        }
        // If the detail is not loaded yet, the adapter gets an empty TaskDetailEntity instead of
        // null.
        logAdapter.taskDetailEntity = mPresenter.taskDetail ?: TaskDetailEntity()
        logAdapter.setOnClickReplyComment(object : TaskDetailActivityAdapter.OnClickReplyComment{
            override fun onClickReplyComment(data: TaskActivityLogEntity) {
                // Any draft comment state is cleared before the parent is stored, so the next
                // comment is sent as a reply to it.
                clearDataComment()
                parentComment = data
                showViewComment()
            }

            override fun onClickViewHistoryComment(data: TaskActivityLogEntity) {
                // The history sheet is built only when the entry has a taskCommentID. Without one,
                // historySheet is null and nothing is shown.
                val historySheet = data.taskCommentID?.toInt()?.let {
                    HistoryCommentBottomSheet.newInstance(data, mPresenter.taskDetail ?: TaskDetailEntity())
                }
                val fragmentManager = parentFragmentManager
                historySheet?.show(fragmentManager, historySheet.tag)
            }

        })
        logAdapter.setConsumerFileModel {
            openFile(it)
        }

        requireView().findViewById<RecyclerView>(R.id.rvSubTask).adapter = subTaskAdapter
        requireView().findViewById<RecyclerView>(R.id.rvSubTask).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        requireView().findViewById<RecyclerView>(R.id.rvBackground).adapter = fileAdapter
        requireView().findViewById<RecyclerView>(R.id.rvBackground).layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        requireView().findViewById<RecyclerView>(R.id.rvFileComment).adapter = fileCommentAdapter
        requireView().findViewById<RecyclerView>(R.id.rvFileComment).layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        rvLog.setAdapter(logAdapter).setRefreshListener(null).setItemDecoration(BottomDecoration(mActivity)).build()
        checkListAdapter = TaskCheckListAdapter(mActivity, checklistListener)
        requireView().findViewById<RecyclerView>(R.id.rcvCheckList).layoutManager = LinearLayoutManager(mActivity)
        // The checklist starts with an empty list before the adapter is attached.
        checkListAdapter.setData(arrayListOf())
        requireView().findViewById<RecyclerView>(R.id.rcvCheckList).adapter = checkListAdapter
        // Checklist items, like sub-tasks, can be dragged to reorder but not swiped.
        val swipeAndDragHelper = SwipeAndDragHelper(checkListAdapter, isSwipeEnabled = false, isDragEnabled = true)
        val touchHelper = ItemTouchHelper(swipeAndDragHelper)
        checkListAdapter.setTouchHelper(touchHelper)
        touchHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rcvCheckList))
    }


}
