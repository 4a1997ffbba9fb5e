/*
 * Handles the reply to loading a task's detail. onStart shows a loading dialog only when
 * showLoading is set, and onFinish hides it in either case. On success the presenter stores the
 * response, the task data gains approval, project and sorted child-task fields, and follow-up
 * presenter calls load edit permission, the kanban and assigners.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.tasks.TaskDetailResponse
import vn.com.cyretro.tms.extension.toJson
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

/**
 *
 * @Description: callback get task detail
 *
 */
class TaskDetailCallback(private val showLoading: Boolean, private val presenter: TaskDetailPresenter, private val isShowNotTask: Boolean) : ICallbackResponse<TaskDetailResponse> {
    override fun onStart() {
        if (showLoading) {
            presenter.view.showDialogLoading()
        }
    }

    override fun onFail(error: String?) {
        // An error containing NoPermission opens the no-permission view; any other error reports a
        // failed load and shows a service-error toast.
        if (error?.contains("NoPermission") == true) {
            presenter.view.onNoPermission()
        } else {
            presenter.view.onGetTaskFail()
            presenter.view.showToastError(presenter.mContext.getString(R.string.ServiceError))
        }
        // Both failure branches also give the view a null remind value.
        presenter.view.getByIDAsyncDetailV2Success(null)

    }

    override fun onSuccess(response: TaskDetailResponse?) {
        // A personal task stops here, before the presenter's stored response or task detail is
        // changed.
        if (response?.personal == true) {
            presenter.view.errorPersonal()
            return
        }
        presenter.view.getByIDAsyncDetailV2Success(response?.taskRemind)
        presenter.responseDataDetail = response
        presenter.taskParent = response?.taskParent

        response?.apply {
            taskData?.let { taskData ->
                val isLoading = showLoading
                taskData.apply {
                    isApprovalFinish = response.isApprovalFinish
                    taskApprovalStatus = response.taskApprovalStatus
                    Approvals = response.approval?.toJson()
                    isAllowsSubTasksDiffer = response.projectData?.isAllowsSubTasksDiffer
                    val childSorted = response.taskChilds
                    // sortWith sorts the response's own list in place, so both the JSON below and
                    // the response see the sorted order.
                    if (childSorted.size > 1) {
                        childSorted.sortWith(TaskChildComparator())
                    }
                    taskChilds = MISACommon.convertObjectToJson(response.taskChilds)
                }
                // When project data is missing, the auto-process flag defaults to false.
                taskData.isAutoProcessTask = response.projectData?.isAutoProcessTask ?: false
                // Lưu biến task detail
                this@TaskDetailCallback.presenter.taskDetail = taskData
                // Runs after taskDetail is set, because these follow-up calls read the task from
                // the presenter.
                TaskBusiness.checkSettingGeneralTask(this@TaskDetailCallback.presenter.taskDetail)
                this@TaskDetailCallback.presenter.getHasEditPermission(this@TaskDetailCallback.presenter.taskDetail?.taskID)
                this@TaskDetailCallback.presenter.getKanbanByProjectId(taskData.projectID)
                this@TaskDetailCallback.presenter.view.getDetailSuccess(isLoading)
                val fieldSorted = response.projectCustomField.sortedWith(ProjectCustomFieldComparator())
                this@TaskDetailCallback.presenter.view.updateCustomField(fieldSorted, this.taskData?.customFieldValue)
                this@TaskDetailCallback.presenter.getAssigner(this@TaskDetailCallback.presenter.taskDetail?.projectID, MISACommon.cacheUser.userID)
                // Returning here keeps the not-found branch from running whenever task data
                // exists.
                return
            }
        }
        // Reached when the response or its task data is null; the deleted-task toast is shown only
        // when isShowNotTask is set.
        if (isShowNotTask) {
            presenter.view.showToastError(presenter.mContext.getString(R.string.task_deleted))
            presenter.view.getByIDAsyncDetailV2Success(null)
        }
    }

    override fun onFinish() {
        presenter.view.hideDialogLoading()
    }
}
