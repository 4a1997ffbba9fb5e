/*
 * Handles the reply to a draft task detail request by driving the presenter's view through
 * loading, failure and success. onStart shows the loading dialog only when showLoading is set, and
 * both onSuccess and onFinish hide it. On success it turns away personal tasks, then stores the
 * response and its parent task on the presenter. It copies approval, project and sorted child data
 * into taskData, then hands that task to the presenter for settings, edit permission and assigner
 * lookups, in that order.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.drafttask

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.tasks.TaskDetailResponse
import vn.com.cyretro.tms.extension.toJson
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class GetDraftTaskDetailCallback(
    private val showLoading: Boolean,
    private val presenter: AddDraftTaskPresenter,
    private val isShowNotTask: Boolean
) : ICallbackResponse<TaskDetailResponse> {

    override fun onStart() {
        if (showLoading)
            presenter.view.showDialogLoading()
    }

    override fun onFail(error: String?) {
        // An error text containing "NoPermission" goes to the no-permission view; any other
        // failure, a null error included, shows the generic service error toast.
        if (error != null && error.contains("NoPermission")) {
            presenter.view.onNoPermission()
        } else {
            presenter.view.onGetTaskFail()
            presenter.view.showToastError(
                presenter.mContext.getString(
                    R.string.ServiceError
                )
            )
        }
    }

    override fun onSuccess(input: TaskDetailResponse?) {
        presenter.view.hideDialogLoading()
        // A personal task returns here, leaving the presenter's stored response, parent and task
        // unchanged.
        if (input?.personal == true) {
            presenter.view.errorPersonal()
            return
        }
        presenter.responseDataDetail = input
        presenter.taskParent = input?.taskParent
        if (input?.taskData != null) {
            input.let {
                it.taskData?.isApprovalFinish = input.isApprovalFinish
                it.taskData?.taskApprovalStatus = input.taskApprovalStatus
                it.taskData?.Approvals = input.approval?.toJson()
                it.taskData?.isAllowsSubTasksDiffer = input.projectData?.isAllowsSubTasksDiffer
                // Children are sorted before being serialized into taskData, so the stored JSON
                // keeps the comparator's order; lists of zero or one item skip the sort.
                input.taskChilds.let { list ->
                    if (list.size > 1) {
                        input.taskChilds.sortWith(DraftTaskDetailComparator())
                    }
                }
                it.taskData?.taskChilds = MISACommon.convertObjectToJson(input.taskChilds)
                // With no assigner given, the owner stands in when none is set. getAssigner below
                // asks again for this project and the cached user.
                it.taskData?.setAssigner(null)
                it.taskData?.isAutoProcessTask = input.projectData?.isAutoProcessTask ?: false
            }
            // taskCloneDetail must be set before the calls that follow, since they read its task
            // and project IDs from it.
            presenter.taskCloneDetail = input.taskData
            TaskBusiness.checkSettingGeneralTask(presenter.taskCloneDetail)
            presenter.getHasEditPermission(presenter.taskCloneDetail?.taskID)
            presenter.view.getDetailSuccess(showLoading)
            presenter.getAssigner(
                presenter.taskCloneDetail?.projectID,
                MISACommon.getCacheUser().userID
            )
        } else {
            // With no taskData the response and parent are still stored on the presenter; the
            // deleted-task toast appears only when isShowNotTask is set.
            if (isShowNotTask)
                presenter.view.showToastError(presenter.mContext.getString(R.string.task_deleted))
        }
    }

    override fun onFinish() {
        presenter.view.hideDialogLoading()
    }

}
