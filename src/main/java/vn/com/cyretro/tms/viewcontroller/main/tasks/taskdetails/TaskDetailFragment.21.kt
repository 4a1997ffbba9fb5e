package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.customview.dialog.DialogMessageAlertLicense
import vn.com.cyretro.tms.entity.EStatusArchive
import vn.com.cyretro.tms.entity.enums.DepartmentPermissionEnum
import vn.com.cyretro.tms.entity.enums.EnumCustomFieldDataType
import vn.com.cyretro.tms.entity.enums.EnumImageCropScreen
import vn.com.cyretro.tms.entity.enums.ProjectPermissionEnum
import vn.com.cyretro.tms.entity.license.ResponseLicenseEntity
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.CustomFieldUpdate
import vn.com.cyretro.tms.entity.tasks.TaskActivityLogEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.uploadfile.DataUploadFileEntity
import vn.com.cyretro.tms.entity.uploadfile.SaveFileObject
import vn.com.cyretro.tms.eventbus.AddTagEvent
import vn.com.cyretro.tms.eventbus.EventTakePictureAgain
import vn.com.cyretro.tms.eventbus.TaskApprovalUpdateEvent
import vn.com.cyretro.tms.eventbus.TaskDetailUpdateEvent
import vn.com.cyretro.tms.utils.keyboard.KeyboardVisibilityEvent
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.TaskDetailFileAdapter

// Members used here that are declared elsewhere in the class:
//   private fun addTag(entity: TaskTagEntity, position: Int)
//   private fun checkPermissionSubTaskAssigner(consumer: (Boolean) -> Unit)
//   private fun checkPermissionSubTaskDueDate(consumer: (Boolean) -> Unit)
//   private fun enableWriteComment(isEnable: Boolean)
//   private fun onSuccessUpdateMultipleAssignerDelayed(fragment: TaskDetailFragment)
//   private fun onSuccessUpdateMultipleDueDateDelayed(fragment: TaskDetailFragment)
//   private fun onUpdateApprovalSuccessDelayed(fragment: TaskDetailFragment)
//   fun processOpenCamera(b: Boolean)
//   private fun removeTag(entity: TaskTagEntity)
//   private fun setViewTag()
//   fun clearListAttachComment(taskCommentID: Int?, listData: ArrayList<SaveFileObject>?)
//   private fun getTaskDetail(isShowLoading: Boolean)
//   val fileCommentAdapter: TaskDetailFileAdapter
//   val subTaskAdapter: TaskDetailChildTaskAdapter
class TaskDetailFragment : BaseFragment<TaskDetailPresenter>(), ITaskDetailView {
    /**
     * -1 means no task has been assigned yet.
     */
    internal var taskID: Int = -1
    private var isHaveCacheComment = false
    private var shouldAddNewSubTask = false
    private var isChange = false
    private var isAutomationLock = false
    internal var isAttachComment: Boolean = false
    lateinit var fileAdapter: TaskDetailFileAdapter
    lateinit var listConfigCustomViewForDisplay: ArrayList<CustomField>
    private var currentUpdateField: CustomFieldUpdate? = null

    private lateinit var listAttachCommentAdd: ArrayList<DataUploadFileEntity>
    internal var listAttachEditSave: ArrayList<SaveFileObject>? = null

    private var isCreateTaskChild = false

    internal var listMentionTemp = arrayListOf<Member?>()

    override fun onSaveTaskSuccess(itemLocal: TaskDetailEntity?, itemResponse: TaskDetailEntity?) {
        // indexOf relies on equals. If the local row is no longer in the list, the index is -1 and
        // nothing below runs except the isChange flag.
        val index = subTaskAdapter.getItems()?.indexOf(itemLocal) ?: -1
        isChange = true
        if (index > -1) {
            subTaskAdapter.getItems()?.set(index, itemResponse)
            subTaskAdapter.notifyItemChanged(index)
            // This is a one-shot request. It is cleared before a blank sub-task row is appended,
            // and focus is then moved to that new row.
            if (shouldAddNewSubTask) {
                shouldAddNewSubTask = false
                val newChildTask = TaskDetailEntity()
                subTaskAdapter.addItem(newChildTask)
                subscribeWithDelay(data = FocusEditTextAction(newChildTask))
            }
            // This is set before posting the event because this fragment also receives
            // TaskDetailUpdateEvent, and that handler skips hiding the keyboard while this flag is
            // true. With the default thread mode the handler can run inside post(), so the order
            // matters.
            isCreateTaskChild = true
            EventBus.getDefault().post(TaskDetailUpdateEvent())
            // Both branches show the icon. Only the permitted branch also resets it to the default
            // assign-to drawable.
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

    override fun onSuccessGetAutomationLockSetting(isAutomationLock: Boolean?) {
        try {
            // Automation lock is honoured only when the user holds none of the listed project or
            // department permissions. Any one of them forces false, and a null setting also counts
            // as false.
            this.isAutomationLock  = if (
                !MISACommon.hasProjectPermission(
                    mPresenter.taskDetail?.projectID,
                    ProjectPermissionEnum.EditProject
                ) &&
                !MISACommon.hasDepartmentPermission(
                    mPresenter.taskDetail?.departmentID, DepartmentPermissionEnum.SettingInfoDepartment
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

    override fun onSuccessLicenseUpload(responseLicense: ResponseLicenseEntity) {
        super.onSuccessLicenseUpload(responseLicense)
        try {
            // If the file list is not empty, its last entry is dropped before the license dialog
            // is shown. An empty list is left untouched.
            if (fileAdapter.getItems()?.isNotEmpty() == true) {
                fileAdapter.removeItem(fileAdapter.getItems()?.size!! - 1)
            }
            DialogMessageAlertLicense
                .newInstance(responseLicense.data).show(parentFragmentManager)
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

    override fun onSuccessSaveComment(logEntity: TaskActivityLogEntity?) {
        isChange = true
        // Mentions are cleared first, so the next comment starts without them even if the file
        // save below fails.
        listMentionTemp.clear()
        // When there are no newly uploaded files and no edited saved files, the file save call is
        // skipped and the attachment state is just cleared. listAttachCommentAdd must already be
        // initialised here.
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

    override fun onSuccessSaveListFile() {
        try {
            isChange = true
            // isAttachComment decides which list receives the uploaded files: the comment
            // attachments or the task files.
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

    override fun onSuccessUpdateField() {

        try {
            isChange = true
            // A full reload, with loading shown, happens only when a formula field is displayed
            // and the edited field was decimal or percent. Any other edit leaves the screen as it
            // is.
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

    override fun onSuccessUpdateMultipleAssigner(
        totalSuccess: Int,
        response: ArrayList<TaskDetailEntity>?
    ) {
        try {
            isChange = true
            getTaskDetail(false)
            // The delayed follow-up runs only if the keyboard is open. It fires 500 ms later on
            // the current thread's looper and holds a reference to this fragment.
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

    override fun onSuccessUploadFileComment(listResponse: ArrayList<DataUploadFileEntity>) {
        try {
            listAttachCommentAdd.addAll(listResponse)
            enableWriteComment(true)

            // The comment file list is rebuilt from the presenter's uploads. When those are empty,
            // the list is cleared and hidden only if there is no cached comment, so cached
            // attachments stay visible.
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
        // Tag events for other tasks are ignored. The task entity and the tag views are updated
        // together so they stay in step.
        if (event.taskId != mPresenter.taskDetail?.taskID) return
        if (event.isAdd) {
            mPresenter.taskDetail?.addTag(event.tag)
            // The new tag is inserted at position 0. The tag area is made visible in case this is
            // the first tag.
            addTag(event.tag, 0)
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
            // The event is shared across screens, so only requests aimed at the task detail screen
            // reopen the camera.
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
            // The task is refetched by taskID, where -1 means it was never set.
            mPresenter.getTaskDetailCreateTask(taskID)
            // The keyboard is kept open while sub-tasks are being created, so entry can continue.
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
            // The NPS check runs only while the fragment is attached to an activity.
            MISACommon.checkShowNPS(it.supportFragmentManager, true)
        }
    }

}
