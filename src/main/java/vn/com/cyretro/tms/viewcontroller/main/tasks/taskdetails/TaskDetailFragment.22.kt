package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.drakeet.multitype.MultiTypeAdapter
import de.greenrobot.event.Subscribe
import java.util.ArrayList
import java.util.Timer
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.customview.dialog.chooseimages.ChooseImageDialogFragment
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerView
import vn.com.cyretro.tms.entity.enums.EnumCropByTypeScreen
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.EIsApprovalFinish
import vn.com.cyretro.tms.entity.tasks.ETaskApprovalStatus
import vn.com.cyretro.tms.entity.tasks.TaskActivityLogEntity
import vn.com.cyretro.tms.eventbus.EvenCropImageSuccess
import vn.com.cyretro.tms.eventbus.UpdateProportionSuccessEvent
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.CommentVH
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.CustomFieldAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.TaskCheckListAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.TaskDetailActivityAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.TaskDetailChildTaskAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.TaskDetailFileAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.addcomments.mentionpopup.MentionAdapter

class TaskDetailFragment : BaseFragment<TaskDetailPresenter>(), ITaskDetailView {

    private var isChange = false
    private var isRefresh = false

    /**
     * The user is read once when the fragment is created.
     */
    private val userLogin: User = MISACommon.getCacheUser()

    private lateinit var rvLog: ExtRecyclerView<TaskActivityLogEntity, CommentVH>

    lateinit var checkListAdapter: TaskCheckListAdapter
    lateinit var subTaskAdapter: TaskDetailChildTaskAdapter
    lateinit var mentionAdapter: MentionAdapter
    lateinit var fileAdapter: TaskDetailFileAdapter
    lateinit var fileCommentAdapter: TaskDetailFileAdapter
    lateinit var customFieldAdapter: CustomFieldAdapter
    lateinit var iconQuickAddTag: AppCompatImageView
    lateinit var logAdapter: TaskDetailActivityAdapter
    lateinit var timer: Timer
    private var commentSize = 0
    private var taskLogSize = 0
    private var isShowAllActivity = false

    var itemsLocationCustomField = ArrayList<CustomField>()
    var adapterLocationCustomField = MultiTypeAdapter()

    lateinit var listConfigCustomViewForDisplay: ArrayList<CustomField>

    companion object {
        // Kept in the companion object, so it is shared by every instance of this fragment.
        private var mChooseImageDialogFragment: ChooseImageDialogFragment? = null
    }

    @Subscribe
    fun onUpdateProportionSuccess(event: UpdateProportionSuccessEvent) {
        try {
            // Tải lại chi tiết công việc và danh sách hoạt động/bình luận
            getTaskDetail(true)
            isRefresh = true
            // The mode decides the source: the full activity log when showing all activity,
            // otherwise comments only.
            if (isShowAllActivity) {
                taskLogSize = 0
                getTaskLogByTaskID()
            } else {
                commentSize = 0
                getTaskComment()
            }
            // The list is cleared and its counter reset to 0, so the reload starts from the first
            // item instead of appending after the old ones.
            rvLog.clear()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    @Subscribe
    fun onUploadImageCropSuccess(event: EvenCropImageSuccess) {
        try {
            // A null file list skips handling the files, but the dialog can still be dismissed.
            event.arrFileFolder?.let { onChooseImageDone(it) }
            if (event.typeScreen == EnumCropByTypeScreen.FROM_GALLERY.type) {
                // The chooser closes only for gallery crops. Allowing state loss avoids an
                // exception if the state was already saved.
                mChooseImageDialogFragment?.dismissAllowingStateLoss()
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    fun setShowAllActivity(value: Boolean) {
        try {
            // If logAdapter is not yet initialized, the access throws and is caught, but the flag
            // below is still stored.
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
        // An empty ID counts as no assignee, the same as null.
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
                // Approval can be sent only when the task is at 100% progress, its status is not
                // 3, and the current user is the assignee.
                if (mPresenter.taskDetail?.process == 100 && mPresenter.taskDetail?.status != 3 && mPresenter.taskDetail?.assigneeID == userLogin.userID) {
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
        try {
            isChange = true
            // Only the full activity log is reloaded here; in comments-only mode the shown list
            // stays as it was.
            if (isShowAllActivity) {
                taskLogSize = 0
                getTaskLogByTaskID()
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }
}
