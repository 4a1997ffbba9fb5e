package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Handler
import android.text.SpannableStringBuilder
import android.view.View
import android.view.View.GONE
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.location.LocationSettingsRequest
import java.util.Locale
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.TagEditTextSpan
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.TaskApproval
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.viewcontroller.main.dialogs.SelectEmployeeDialog
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.addcomments.mentionpopup.MentionAdapter
import vn.com.cyretro.tms.viewcontroller.viewimagefulls.ViewImageFullActivity

// This file shows one part of the TaskDetailFragment class: notification focus handling,
// file download permission helpers, bundle data reading, comment and activity loading,
// approval lookup and the mention list. The members it uses from other parts are:
// fun showBottomSheetUploadFileSign()
// private fun showPermissionAlert()
// private fun startDownload(file: FileModel, isOpenWithViewer: Boolean)
// var mentionAdapter: MentionAdapter
// companion object (Companion)
class TaskDetailFragment : BaseFragment<TaskDetailPresenter>(), ITaskDetailView {

    /**
     * Number of activity log items per request.
     */
    private var taskLogByTask = 5 // lấy mặc định 5
    internal var taskID: Int = -1
    private var typeActionNoti: String? = null
    private var taskLogSize = 0
    /**
     * Number of comments per request.
     */
    private var loadComment = 5
    private var commentSize = 0

    /**
     *  Danh sách mention
     */
    internal var listMention = ArrayList<Member>()

    /**
     *  Danh sách mentionTemp
     */
    internal var listMentionTemp = ArrayList<Member>()

    private var isPermissionLocation = true
    private var builder: LocationSettingsRequest.Builder? = null


    /**
     * Lấy ra comment Id mà notification trả về
     */
    private var taskCommentID: Int? = null

    /**
     * Any exception here is printed and not rethrown.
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
     * Colour and clickability of the send icon change together. requireView throws when no view
     * exists, and that is passed to handleException.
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
    private fun showSignUploadFromRequest(activityParam: TaskDetailFragment) {
        activityParam.showBottomSheetUploadFileSign()
    }
    private fun extracted(employeesCurrentSelected: ArrayList<Member>, itemField: CustomField, parentPosition: Int) {
        val selectEmployeeDialog = SelectEmployeeDialog()
        selectEmployeeDialog.setSelectedListMember(employeesCurrentSelected)
        selectEmployeeDialog.setConsumer(CustomFieldMemberConsumer(itemField, this, parentPosition))
        selectEmployeeDialog.show(parentFragmentManager, selectEmployeeDialog.tag)
    }
    private fun fetchLastLocation() {
        // The alert shows only when both fine and coarse location are denied; either one granted
        // is enough.
        if (ContextCompat.checkSelfPermission(
                     mActivity, Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                     mActivity, Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Nothing in this method sets it back to true.
            isPermissionLocation = false
            showPermissionAlert()
        }
    }

    private fun fromNotification() {
        // Both sides are lowercased with Locale.ROOT, so matching ignores case and device locale.
        // An empty or unknown type focuses nothing.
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
                // Resets the description background 5000 ms after the focus highlight, on the
                // looper of the calling thread.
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

    private fun onDetailLoadedFromNotification(taskDetailFragment: TaskDetailFragment) {
        taskDetailFragment.fromNotification()
    }

    /**
     * Hàm lấy dữ liệu nhận được từ arguments
     */
    private fun getBundleData() {
        // A missing key or null arguments both give -1, which closes the screen below.
        taskID = arguments?.getInt("KEY_ID", -1) ?: -1
        typeActionNoti = arguments?.getString("TYPE_NOTIFICATION") ?: ""

        // Lấy ra comment Id mà notification trả về
        this.taskCommentID = arguments?.getInt("TASK_COMMENT_ID")

        if (taskID == -1) {
            showToastError(getString(R.string.ApplicationError))
            mActivity.finish()
        } else {
            // Only the missing-key value -1 is rejected; any other negative ID is made positive,
            // so -42 becomes 42.
            taskID = Math.abs(taskID)
        }
    }

    private fun getFirstTaskApprovalDisplay(listTaskApproval: ArrayList<TaskApproval>): TaskApproval? {
        if (listTaskApproval.isNotEmpty()) {
            // Sorted ascending by level. For levels 2, 1, 3 with statuses 1, 0, 2 the order is 1,
            // 2, 3, the highest level is 3, and the level-3 entry is returned because it is the
            // first with status 2.
            val sorted = listTaskApproval.sortedBy { it.level }
            val largestIfExist = sorted.lastOrNull()?.level ?: 0
            // When the highest level is above zero, the first entry with status 2 wins, else the
            // lowest level. When every level is zero or below, the last sorted entry is returned.
            // An empty list gives null.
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

    private fun getImplementer() {
        // Members are requested only when the presenter list is null or empty; otherwise the
        // loaded list is reused.
        if (mPresenter.listMember.isNullOrEmpty()) mPresenter.getUserProject() else getUserProjectSuccess()
    }

    private fun getTaskComment() {
        try {
            this.requireView().findViewById<ProgressBar>(R.id.progressLoadActivity).visibility = View.VISIBLE
            // The counter rises before the request, so the first call sends 1 and later calls send
            // 2, 3 and so on, each with loadComment (5) items.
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

    private fun getTaskLogByTaskID() {
        try {
            this.requireView().findViewById<ProgressBar>(R.id.progressLoadActivity).visibility = View.VISIBLE
            // Same scheme as comments: first call sends 1, with taskLogByTask (5) items per call.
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

    internal fun hideKeyboard() {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
    }

    /**------------------------- mention ----------------------**/

    /**
     *  Khởi tạo listview mention
     */
    private fun initListViewMention() {
        try {
            // khởi tạo danh sách
            initListMentionDefault()

            this.requireView().findViewById<RecyclerView>(R.id.rvMention).layoutManager = LinearLayoutManager(mActivity)
            this.requireView().findViewById<RecyclerView>(R.id.rvMention).setHasFixedSize(true)
            mentionAdapter = MentionAdapter(mActivity)
            mentionAdapter.setItems(mPresenter.listMentions)
            mentionAdapter.setSelectMember { member ->
                if(member != null)
                    try {
                        // lấy nội dung từ đầu đến vị trí con trỏ
                        val index: String = this.requireView().findViewById<EditText>(R.id.edComment).text.toString()
                                .substring(0, this.requireView().findViewById<EditText>(R.id.edComment).selectionStart)
                        if (!MISACommon.isNullOrEmpty(index) && index.contains("@"))
                            this.requireView().findViewById<EditText>(R.id.edComment).text.replace(
                                    index.lastIndexOf("@"),
                                    index.length, ""
                            )
                        val builder = SpannableStringBuilder("")
                        // Read after the removal, so the stored start is where the tag is
                        // inserted.
                        member.startPosition = this.requireView().findViewById<EditText>(R.id.edComment).selectionStart
                        member.lenght = member.fullName.orEmpty().length
                        listMentionTemp.add(member)
                        // Kept in MentionNameComparator order once there are two or more entries.
                        if (listMentionTemp.size > 1) listMentionTemp.sortWith(MentionNameComparator())
                        TagEditTextSpan.addText(
                                mActivity,
                                builder,
                                0,
                                MISACommon.getStringData(member.fullName.orEmpty())
                        )
                        // The trailing space separates the tag from text typed after it.
                        builder.append(" ")
                        this.requireView().findViewById<EditText>(R.id.edComment).text.insert(
                                this.requireView().findViewById<EditText>(R.id.edComment).selectionStart, builder
                        )
                    } catch (ex: java.lang.Exception) {
                        MISACommon.handleException(ex)
                    }
                // The list is hidden after every selection, including a null member or a caught
                // failure.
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
        try {
            // xóa danh sách
            listMention.clear()

            // lấy ra danh sách mention từ presenter
            val listMentions = mPresenter.listMentions?.filterNotNull()?.toCollection(arrayListOf())

            // add mention mặc định
            if (!listMentions.isNullOrEmpty()) {
                // The "@All" entry goes first and only when at least one real member exists; a
                // null or empty presenter list leaves listMention empty.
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
}
