package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import kotlinx.android.synthetic.main.fragment_task_detail.*
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerView
import vn.com.cyretro.tms.entity.documentsign.SignRequestDocumentEntity
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.taskremind.TaskRemindParam
import vn.com.cyretro.tms.entity.tasks.TaskActivityLogEntity
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.viewcontroller.main.dialogs.TaskDetailDialog
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.CommentVH

class TaskDetailFragment : BaseFragment<TaskDetailPresenter>(), ITaskDetailView {
    companion object {
        /**
         * Held in the companion object, so one value is shared by every instance of this fragment
         * and outlives any single one; the more-options dialog reads it each time it opens.
         */
        private var mTaskRemindSetting: TaskRemindParam? = null
    }

    var detailDialog: TaskDetailDialog? = null

    var isShowAllActivity = false
    private var mIsClickChildTask = false

    /**
     * One list serves both the activity log and the comments; which one it shows follows
     * isShowAllActivity.
     */
    private lateinit var rvLog: ExtRecyclerView<TaskActivityLogEntity?, CommentVH?>
    /**
     * Null and empty are treated alike: either one tells the more-options dialog there are no sign
     * requests.
     */
    var signRequestList: ArrayList<SignRequestDocumentEntity?>? = null

    // Wires up the click, focus and editor handlers of the task detail screen.
    private fun initOnClick() {
        onClick(tvParentTask) {
            // When set, tapping the parent task goes back one step instead of opening another
            // detail screen for the parent.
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
            // The assigner picker is gated by checkFinishTaskSetting rather than by the
            // edit-permission check used by most handlers below.
            if (MISACommon.checkFinishTaskSetting(mPresenter.taskDetail, context)) {
                this@TaskDetailFragment.showDialogChooseAssigner()
            }
        }
        // Most edit actions go through getHasEditPermissionDetail, which is handed the action to
        // run for the current task.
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
        onClick(ivMore) {
            // A new dialog is built on every tap and replaces the one held in detailDialog, so it
            // always reflects the current task, sign requests and remind setting.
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
        onClick(ivShowOrHideAttach) {
            // This shows the three comment attachment buttons and hides the toggle itself; nothing
            // in this method hides them again.
            ivAttachComment.visibility = View.VISIBLE
            ivCameraComment.visibility = View.VISIBLE
            ivGalleryComment.visibility = View.VISIBLE
            ivShowOrHideAttach.visibility = View.GONE
        }
        onClick(viewClone) {
            // The keyboard is hidden before the comment view is closed.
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
            // Commenting is checked against the CommentTask permission, not the edit permission.
            this@TaskDetailFragment.checkPermissionTask(TaskPermissionEnum.CommentTask) {
                ShowCommentAction(this@TaskDetailFragment).invoke()
            }
        }
        onClick(rlAddCheckList) {
            TaskBusiness.getHasEditPermissionDetail(
                mPresenter.taskDetail, mActivity, ChecklistPermissionAction(this@TaskDetailFragment)
            )
        }

        // Focus changes and editor actions on the checklist input are handled by the fragment's
        // own handlers.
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
                mPresenter.taskDetail, mActivity, ImplementerCheckAction(this@TaskDetailFragment)
            )
        }
        onClick(rlDueDateNoData) {
            TaskBusiness.getHasEditPermissionDetail(
                mPresenter.taskDetail, mActivity, EndDatePermissionAction(this@TaskDetailFragment)
            )
        }
        onClick(rlDueDate) {
            TaskBusiness.getHasEditPermissionDetail(
                mPresenter.taskDetail, mActivity, DueDatePermissionAction(this@TaskDetailFragment)
            )
        }
        onClick(rlProject) {
            TaskBusiness.getHasEditPermissionDetail(
                mPresenter.taskDetail, mActivity, ProjectPermissionAction(this@TaskDetailFragment)
            )
        }
        onClick(lnChooseProcess) {
            disableView(it)
            actionProcessTask()
        }
        onClick(lnActivity) {
            // lnActivity and lnComment switch between two modes: true means the activity log and
            // false means comments. Tapping the mode already shown returns early, so nothing is
            // reloaded.
            if (isShowAllActivity) return@onClick

            isShowAllActivity = true
            // The log count is reset to 0 before the log for this task is requested.
            setTaskLogSize(0)
            setViewShowAllActivity()
            getTaskLogByTaskID()
            // The shared list is emptied so entries from the previous mode do not stay on screen.
            rvLog.clear()
        }
        onClick(lnComment) {
            if (!isShowAllActivity) return@onClick

            isShowAllActivity = false
            // The comment count is reset to 0 before the comments are requested.
            setCommentSize(0)
            setViewShowAllActivity()
            getTaskComment()
            rvLog.clear()
        }
    }

}
