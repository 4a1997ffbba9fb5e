package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import android.os.Handler
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.location.LocationSettingsRequest
import com.google.gson.Gson
import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import java.util.ArrayList
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerView
import vn.com.cyretro.tms.entity.documentsign.EventBack
import vn.com.cyretro.tms.entity.documentsign.EventCreateSignRequest
import vn.com.cyretro.tms.entity.documentsign.EventSelectUpload
import vn.com.cyretro.tms.entity.enums.EnumImageCropScreen
import vn.com.cyretro.tms.entity.enums.TaskImportanceEnum
import vn.com.cyretro.tms.entity.files.EFileType
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.taskremind.TaskRemindEvent
import vn.com.cyretro.tms.entity.taskremind.TaskRemindParam
import vn.com.cyretro.tms.entity.tasks.TaskActivityLogEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TemplateProjectEntity
import vn.com.cyretro.tms.entity.uploadfile.DataUploadFileEntity
import vn.com.cyretro.tms.entity.uploadfile.SaveFileObject
import vn.com.cyretro.tms.eventbus.TaskDeleteEvent
import vn.com.cyretro.tms.eventbus.TaskMarkEvent
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.viewcontroller.main.dialogs.TaskDetailDialog
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.CommentVH
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.cropimage.takepicture.ConfirmCropImagePreviewFragment
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.uploaddocument.UploadSignDocumentFragment
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.template.TemplateFragment

class TaskDetailFragment : BaseFragment<TaskDetailPresenter>(), ITaskDetailView {

    private lateinit var rvLog: ExtRecyclerView<TaskActivityLogEntity, CommentVH>

    private var taskLogSize = 0

    private var commentSize = 0

    private var isShowAllActivity: Boolean = false

    private var builder: LocationSettingsRequest.Builder? = null

    private var callBackFragment: CallBackFragment? = null

    var detailDialog: TaskDetailDialog? = null

    var taskID = -1

    private var isChange: Boolean = false

    private var isChangeCustomFieldValue: Boolean = false

    private var isSendComment: Boolean = false
    var isAttachComment: Boolean = false

    private var listAttachCommentAdd: ArrayList<DataUploadFileEntity> = ArrayList()
    var listAttachEditSave: ArrayList<SaveFileObject>? = null

    // Toggles the chosen flag against the task's current importance
    private fun updateMarkImportance(enumChange: TaskImportanceEnum) {
        var enumCurrent = enumChange
        // Importance works as two independent flags, important and urgent, with URGENT_IMPORTANCE
        // holding both. Choosing a flag the task already has clears it, and choosing the other
        // adds it. With current URGENT_IMPORTANCE and a URGENT choice the result is IMPORTANCE. A
        // null or unlisted current value always yields NORMAL, whatever was chosen.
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

        // The local entity is updated before the server call so that setViewHeader below already
        // shows the new value.
        mPresenter.taskDetail?.importanceEnum = enumCurrent

        // Only the importance code is filled in this partial entity; it is the field handed to
        // updateField.
        mPresenter.updateField(mPresenter.taskDetail, TaskDetailEntity(importance = enumCurrent.codeInt))
        setViewHeader()

        // Other screens listening on the bus receive the task ID with the new value.
        EventBus.getDefault().post(TaskMarkEvent(mPresenter.taskDetail?.taskID, enumCurrent))
    }

    //Sắp xếp thứ tự lại cho checkList
    fun updateSortOrderCheckList() {
        try {
            // Sort orders are rewritten as 1-based positions, so three items get 1, 2, 3. A null
            // data list throws here and is passed to the handler.
            kotlin.repeat(checkListAdapter.data?.size!!) {
                checkListAdapter.data!![it].sortOrder = it + 1
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun uploadFile(fileModel: FileModel?) {
        if (fileModel != null) {
            val fileName = fileModel.getFileName()
            // A file with no name is dropped without any message.
            if (fileName.isNullOrEmpty().not()) {
                // Camera images go to the crop preview only while the shared crop flag is on.
                // Otherwise they go through the same name check as other files.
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
                        // The same upload feeds either the comment attachments or the task
                        // documents, and the matching list is shown first.
                        if (isAttachComment) {
                            if (requireView().findViewById<RecyclerView>(R.id.rvFileComment).visibility != View.VISIBLE) {
                                requireView().findViewById<RecyclerView>(R.id.rvFileComment).visibility = View.VISIBLE
                            }

                            mPresenter.uploadFile(mPresenter.taskDetail, arrayListOf(fileModel), isAttachComment = true)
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

    fun addFragment(fragment: Fragment) {
        val fragmentTransaction = parentFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(
            R.anim.slide_right_in, R.anim.slide_left_out,
            R.anim.slide_left_in, R.anim.slide_right_out
        )
        // The fragment is added over this one, not in place of it, so back navigation returns
        // here. A commit allowing state loss may be dropped if it runs after state is saved.
        fragmentTransaction.add(R.id.frmContainer, fragment)
            .addToBackStack(TaskDetailFragment::class.java.simpleName).commitAllowingStateLoss()
    }


    override fun allowChangeAssigner(isAllowChangeAssigner: Boolean) {
        // The assigner row is hidden when the name is null or blank.
        if (mPresenter.taskDetail?.assignerName.isNullOrBlank()) {
            requireView().findViewById<LinearLayout>(R.id.lnAssigner).gone()
        } else {
            if (mPresenter.taskDetail?.assignerName.isNullOrEmpty().not()) {
                requireView().findViewById<LinearLayout>(R.id.lnAssigner).visible()
            } else {
                requireView().findViewById<LinearLayout>(R.id.lnAssigner).gone()
            }
        }

        // Clickability and text colour both follow the same permission, so the two always agree.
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

    override fun checkShowNPS() {
        try {
            val activity = activity
            // The activity is null once the fragment is detached, and then the check is skipped.
            if (activity != null) {
                MISACommon.checkShowNPS(activity.supportFragmentManager, true)
            }

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun clearListAttachComment(taskCommentID: Int?, listData: ArrayList<SaveFileObject>?) {
        try {
            isChange = true
            isSendComment = false
            listAttachCommentAdd = ArrayList()
            listAttachEditSave = ArrayList()
            // With a null ID only the pending attachment lists are reset, and the task is not
            // reloaded.
            if (taskCommentID != null) {
                getTaskDetail(false)
                // Each saved file gets state 1 before the list is serialized into the log.
                listData?.forEach { it?.state = 1 }
                // The search checks each top-level log, then its listParentComment entries. It
                // stops at the first match, so only one row is redrawn. Attachments are kept as a
                // JSON string.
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

    override fun deleteSuccess(isChildTask: Boolean) {
        isChange = true
        showToastError(getString(R.string.delete_success))
        // The event goes out before the screen closes and carries parentID, so a parent list can
        // drop the child.
        EventBus.getDefault().post(TaskDeleteEvent(mPresenter.taskDetail?.parentID, mPresenter.taskDetail))
        callBackFragment?.callBackFragment(isChangeCustomFieldValue)
        // A top-level task closes the whole activity, and a child task only pops its own
        // back-stack entry.
        if (isChildTask.not()) {
            mActivity.finish()
        } else {
            (activity as AloneFragmentActivity).supportFragmentManager.popBackStack()
        }
    }

    override fun errorPersonal() {
        try {
            showToastError(getString(R.string.error_personal))
            mActivity.onBackPressed()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    @Subscribe
    fun eventBack(event: EventBack) {
        try {
            // The checklist is emptied before the reload so stale items are not shown next to
            // fresh ones.
            checkListAdapter.data = ArrayList()
            checkListAdapter.notifyDataSetChanged()
            mPresenter.getTaskDetail(taskID, true)
            detailDialog?.dismissAllowingStateLoss()
            // Only the counter of the list currently shown is reset before it is fetched again.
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

    @Subscribe
    fun eventCreateSignRequest(event: EventCreateSignRequest) {
        detailDialog?.dismissAllowingStateLoss()
        // Handler() binds to the calling thread's Looper, so this event must be delivered on a
        // thread that has one. The reload runs 500 ms after the dialog is dismissed.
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

    @Subscribe
    fun eventSelectUpload(event: EventSelectUpload) {
        try {
            // The comparison with false means a null result from isFromUpload does not open the
            // screen either.
            if (event.isFromUpload() == false) {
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


    override fun getAllByProjectSuccess(response: ArrayList<TemplateProjectEntity>?) {
        try {
            AloneFragmentActivity.with(mActivity)
                .parameters(TemplateFragment.newBundle(response, mPresenter.taskDetail))
                .start(TemplateFragment::class.java)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getByIDAsyncDetailV2Success(taskRemindSetting: TaskRemindParam?) {
        try {
            // These are companion fields, shared by every instance of this fragment and kept
            // across recreation.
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
            // This uses the last '@' in the whole text, not the nearest one before the cursor. If
            // that '@' sits after the cursor, the result is "". With "hi @an" and the cursor at 6,
            // the result is "@an".
            if (index != -1 && index <= cursorPosition) {
                currentWordStartWithKey = input.substring(index, cursorPosition)
                if (currentWordStartWithKey == "@") {
                    // A bare "@" becomes a single space so callers get a non-empty key right after
                    // '@' is typed.
                    currentWordStartWithKey = " "
                }
            }

            return currentWordStartWithKey
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
        // Reached only after an exception, so callers see the same value as for "no mention".
        return ""
    }


    /**
     * Fields here are static state shared by all task detail screens, not per-task state.
     */
    companion object {

        var mIsShowToastDoNotAllowEditing: Boolean = false

        var mTaskRemindSetting: TaskRemindParam? = null

        var mCropImageEnableFromCamera = true
    }

    interface CallBackFragment {
        fun callBackFragment(isChangeCustomFieldValue: Boolean)
    }
}
