package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.location.LocationSettingsRequest
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.EnumCustomFieldDataType
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.files.EFileType
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.CustomFieldUpdate
import vn.com.cyretro.tms.entity.tasks.ETaskApprovalStatus
import vn.com.cyretro.tms.entity.tasks.TaskActivityLogEntity
import vn.com.cyretro.tms.entity.tasks.TaskApproval
import vn.com.cyretro.tms.entity.tasks.UpdateCustomFieldParam
import vn.com.cyretro.tms.extension.toDate
import vn.com.cyretro.tms.extension.toJson
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.viewcontroller.main.dialogs.choosetime.ChooseTimeFragment
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.CommentVH
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.PeopleRelateAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.electronicsign.uploaddocument.UploadSignDocumentFragment
import vn.com.cyretro.tms.viewcontroller.viewimagefulls.ViewImageFullActivity
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerView

class TaskDetailFragment  : BaseFragment<TaskDetailPresenter>(),
    ITaskDetailView {

    var taskID = -1
    var isAttachComment: Boolean = false
    var dirPath: String? = null

    private var isShowAllActivity: Boolean = false
    private var adapterPeopleRelate: PeopleRelateAdapter? = null
    private lateinit var rvLog: ExtRecyclerView<TaskActivityLogEntity, CommentVH>
    private var builder: LocationSettingsRequest.Builder? = null
    private var taskLogSize = 0
    private var taskCommentID: Int? = null
    private var isChangeCustomFieldValue = false
    private var listCustomFieldWithDataForUpdate: ArrayList<CustomFieldUpdate>? = arrayListOf()
    private var currentUpdateField: CustomFieldUpdate? = null
    private var taskApproval: TaskApproval? = null
    private var isRefresh = false
    private var commentSize = 0

    private fun initRecyclerViewPeopleRelate() {
        // The related-people list scrolls horizontally and starts empty until data is set.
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
        // Approved and rejected tasks show the approval's edit time with a padded icon. Any other
        // status is shown as waiting, with an unpadded icon.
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


                // A waiting approval with no due date hides the date row entirely.
                if (taskApproval?.dueDate.isNullOrEmpty()){
                    requireView().findViewById<TextView>(R.id.tvApprovalDate).visibility = View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.tvApprovalDate).visibility = View.VISIBLE
                    // The due date includes hour and minute only when isSelectEndTime is true.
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
            // An empty value opens the picker at the current time. A value is first read as date
            // only.
            var selectedTimeFrom = if (customField.customFieldValue.isNullOrEmpty())
                Date()
            else DateTimeUtil.convertStringToDate(
                customField.customFieldValue ?: "",
                dateFormatFrom = "dd/MM/yyyy"
            )


            // Date-time fields are read again with the hour and minute pattern. If parsing gives
            // null, the picker falls back to the current time below.
            if (mPresenter.isTypeDateTime(customField)) {
                selectedTimeFrom =
                    if (customField.customFieldValue.isNullOrEmpty())
                        Date()
                    else
                        DateTimeUtil.convertStringToDate(
                            customField.customFieldValue ?: "",
                            dateFormatFrom = "dd/MM/yyyy HH:mm"
                        )
            }
            addFragment(
                ChooseTimeFragment.newInstance(
                    selectedTimeFrom ?: Calendar.getInstance().time,
                    selectedTimeFrom ?: Calendar.getInstance().time,
                    chooseHour,
                    object : ChooseTimeFragment.IChooseTimeListener {
                        override fun onDone(fromTime: Calendar?, toTime: Calendar?) {
                            // The value is written with the same pattern it is read with, so it
                            // parses back the next time the picker opens.
                            val value = DateTimeUtil.convertDateToString(
                                fromTime?.time, if (mPresenter.isTypeDateTime(
                                        customField
                                    )
                                ) "dd/MM/yyyy HH:mm" else "dd/MM/yyyy"
                            )
                            // A missing field ID is sent as 0 and a missing data type as TEXT.
                            val customFieldUpdate = CustomFieldUpdate(
                                customField.customFieldID ?: 0, customField.customFieldName,
                                customField.dataType ?: EnumCustomFieldDataType.TEXT.value,
                                value
                            )
                            // The update is posted first. Then the local value is changed and the
                            // adapter redrawn, so the list shows the new value without a reload.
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
        try {
            if (isAttachComment) {
                if (requireView().findViewById<RecyclerView>(R.id.rvFileComment).visibility != View.VISIBLE)
                    requireView().findViewById<RecyclerView>(R.id.rvFileComment).visibility = View.VISIBLE
                // Only files without a fileId are uploaded. The true flag marks them as comment
                // attachments, and the panel is made visible first so they can appear.
                mPresenter.uploadFile(mPresenter.taskDetail, listImages.filter { t -> t?.fileId == null } as ArrayList<FileModel>, true)
            } else {
                if (requireView().findViewById<LinearLayout>(R.id.lnDocument).visibility != View.VISIBLE)
                    requireView().findViewById<LinearLayout>(R.id.lnDocument).visibility = View.VISIBLE
                // The same filter applies here, and false sends the files to the task documents.
                mPresenter.uploadFile(mPresenter.taskDetail, listImages.filter { t -> t?.fileId == null } as ArrayList<FileModel>, false)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    fun onChooseImageUploadDoneSign(listImages: ArrayList<FileModel>) {
        try {
            // Opens the signing upload screen in its own activity, passing the chosen images as
            // JSON together with the task's existing attachments.
            AloneFragmentActivity.with(mActivity).parameters(
                UploadSignDocumentFragment.newBundle(taskID, fileListExist = listImages.toJson(), enumFileType = EFileType.IMAGE.code,attachments = mPresenter.taskDetail?.attachments)
            ).start(UploadSignDocumentFragment::class.java)

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }



    /**
     * The spinner is switched off at once, and both paging counters go back to 0 so the reload
     * starts from the first page of whichever list (activity log or comments) is showing.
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

        // The old log rows are dropped so the reloaded page does not sit on top of stale entries.
        rvLog.clear()
    }

    /**
     * @comment: Mở file
     */
    private fun openFile(fileModel: FileModel?) {
        try {
            // A downloaded file is stored as dirPath/fileId. If that file exists it is opened,
            // otherwise it is downloaded.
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
                            mActivity as Activity,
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
        if (isShowAllActivity)
            getTaskLogByTaskID()
        else {
            // The list is cleared only when it was narrowed to one comment (ID not null and not
            // 0). The ID is then reset so comments load unfiltered.
            if (taskCommentID != null && taskCommentID != 0) rvLog.clear()
            taskCommentID = null
            getTaskComment()
        }
    }

    // Opens the executor chooser for related people in implementer mode
    private fun onChooseExecutorRelateClick() {
        chooseExecutorRelate(true)
    }

    private fun onChooseDueDateSubTaskClick() {
        showChooseDueDateForSubTask()
    }

    /**
     * @comment: mở gallery
     */
    fun openGallery(isAttachComment: Boolean, taskID: Int?) {
        try {
            // The flag is stored before the permission check so that onChooseImageDone later sends
            // the images to the comment attachments or to the task documents.
            this.isAttachComment = isAttachComment
            checkPermissionTask(TaskPermissionEnum.CommentTask) { showChooseImage(taskID) }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * The pending list is recreated if it was nulled, so repeated edits accumulate into one list.
     */
    fun postCustomField(customFieldUpdate: CustomFieldUpdate) {
        if (listCustomFieldWithDataForUpdate == null) {
            listCustomFieldWithDataForUpdate = arrayListOf()
        }

        // isShow is set before the field is merged with the display configuration.
        customFieldUpdate.isShow = true
        TaskBusiness.processParamCustomField(
            listCustomFieldWithDataForUpdate,
            customFieldUpdate,
            listConfigCustomViewForDisplay
        )
        currentUpdateField = customFieldUpdate
        GsonBuilder().disableHtmlEscaping().create()
        // The whole accumulated list is sent as one JSON string, not just the field just edited.
        mPresenter.updateField(
            mPresenter.taskDetail,
            UpdateCustomFieldParam(Gson().toJson(listCustomFieldWithDataForUpdate))
        )
        // Marks that a custom field value changed in this screen.
        isChangeCustomFieldValue = true
    }

}
