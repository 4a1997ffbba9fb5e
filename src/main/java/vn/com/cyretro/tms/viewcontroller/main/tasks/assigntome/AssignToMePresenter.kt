/*
 * Presenter for the personal task lists, which picks a backend list query from the list type and
 * hands the result to the view. The first page comes back grouped as projects through getTaskUser,
 * and later pages come back as flat task lists for one group through getMoreTaskUser. Each request
 * goes through the model's async call with a callback that drives the view's shimmer, loading
 * dialog and error toasts. The edit methods first check the task's permission, then send the
 * assignee, completion or involved-people change.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.assigntome

import de.greenrobot.event.EventBus
import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.ListTaskFragmentTypeEnum
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.tasks.ListOtherParamsEntity
import vn.com.cyretro.tms.entity.tasks.PeopleInvolvedBody
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskGetParam
import vn.com.cyretro.tms.eventbus.TaskDetailUpdateEvent
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.utils.AppPreferences

class AssignToMePresenter(view: IAssignToMe, disposable: CompositeDisposable) : BasePresenter<IAssignToMe, AssignToMeModel>(view, disposable), IAssignToMePresenter {

    override fun createModel(): AssignToMeModel {
        return AssignToMeModel()
    }

    /**
     * Only the assign-me, owner and involved-me lists use the caller's filterEntity. The two
     * approval lists ignore it and build a new TaskGetParam: typeView 1, and typeLoadData from the
     * cached task-state filter, which defaults to 1. Any other type loads today's tasks with only
     * typeView set.
     */
    override fun getTaskUser(type: ListTaskFragmentTypeEnum, filterEntity: TaskGetParam?, showError: Boolean, isShowShimmer: Boolean) {
        model?.async(this, when (type) {
            ListTaskFragmentTypeEnum.MyTaskAssignMe -> {
                apiService.getTaskAssignMe(filterEntity)
            }
            ListTaskFragmentTypeEnum.MyTaskOwner -> {
                apiService.getTaskOwner(filterEntity)
            }
            ListTaskFragmentTypeEnum.MyTaskInvolvedMe -> {
                apiService.getTaskInvolvedMe(filterEntity)
            }

            ListTaskFragmentTypeEnum.MyTaskNeedApprove -> {
                apiService.getTaskNeedApprove(TaskGetParam().also {
                    it.typeView = 1
                    it.typeLoadData = AppPreferences.getInt("CACHE_FILTER_BY_TASK_STATE", 1)
                })
            }
            ListTaskFragmentTypeEnum.MyTaskRequireApprove -> {
                apiService.getTaskRequireApprove(TaskGetParam().also {
                    it.typeView = 1
                    it.typeLoadData = AppPreferences.getInt("CACHE_FILTER_BY_TASK_STATE", 1)
                })
            }
            else -> {
                apiService.getTaskToday(TaskGetParam().also {
                    it.typeView = 1
                })
            }
        }, object : ICallbackResponse<ArrayList<Project>> {
            override fun onSuccess(response: ArrayList<Project>?) {
                view.getListSuccess(response)
            }

            // The server's error text is ignored. When showError is false, a failure is silent.
            override fun onFail(error: String?) {
                if (showError) {
                    view.showToastError(mContext.getString(R.string.ServiceError))
                }
            }

            override fun onFinish() {
                view.visibleShimmer(false)
            }

            // The shimmer shows only when the caller asks for it. onFinish hides it.
            override fun onStart() {
                view.visibleShimmer(isShowShimmer)
            }

        })
    }

    /**
     * Changes the caller's filterEntity in place, so its paging settings stay set after this call.
     * For example, offset 20 with a group whose projectID is P sets pageSize 10, offset 20 and
     * projectID P. If filterEntity is null, the safe-call assignment is skipped and null is passed
     * to the first three queries.
     */
    override fun getMoreTaskUser(type: ListTaskFragmentTypeEnum, filterEntity: TaskGetParam?, group: Project?, offset: Int) {
        try {
            if (filterEntity?.listOtherParams == null) {
                filterEntity?.listOtherParams = ListOtherParamsEntity(pageSize = 10, offset = offset, projectID = group?.projectID)
            } else {
                filterEntity.listOtherParams?.pageSize = 10
                filterEntity.listOtherParams?.offset = offset
                filterEntity.listOtherParams?.projectID = group?.projectID
            }
            model?.async(this, when (type) {
                ListTaskFragmentTypeEnum.MyTaskAssignMe -> {
                    apiService.getTaskAssignMePaging(filterEntity)
                }
                ListTaskFragmentTypeEnum.MyTaskOwner -> {
                    apiService.getTaskOwnerPaging(filterEntity)
                }
                ListTaskFragmentTypeEnum.MyTaskInvolvedMe -> {
                    apiService.getTaskInvolvedMePaging(filterEntity)
                }
                // The approval and today queries build their own params with the same paging
                // values, so filterEntity's other fields do not affect them.
                ListTaskFragmentTypeEnum.MyTaskNeedApprove -> {
                    apiService.getTaskNeedApprovePaging(TaskGetParam().also {
                        it.typeView = 1
                        it.typeLoadData = AppPreferences.getInt("CACHE_FILTER_BY_TASK_STATE", 1)
                        it.listOtherParams = ListOtherParamsEntity(pageSize = 10, offset = offset, projectID = group?.projectID)
                    })
                }
                ListTaskFragmentTypeEnum.MyTaskRequireApprove -> {
                    apiService.getTaskRequireApprovePaging(TaskGetParam().also {
                        it.typeView = 1
                        it.typeLoadData = AppPreferences.getInt("CACHE_FILTER_BY_TASK_STATE", 1)
                        it.listOtherParams = ListOtherParamsEntity(pageSize = 10, offset = offset, projectID = group?.projectID)
                    })
                }
                else -> {
                    apiService.getTaskTodayPaging(TaskGetParam().also {
                        it.typeView = 1
                        it.listOtherParams = ListOtherParamsEntity(pageSize = 10, offset = offset, projectID = group?.projectID)
                    })
                }
            }, object : ICallbackResponse<ArrayList<TaskDetailEntity>> {
                override fun onSuccess(response: ArrayList<TaskDetailEntity>?) {
                    view.hideDialogLoading()
                    view.getMoreListSuccess(response, group)
                }

                override fun onFail(error: String?) {
                    view.hideDialogLoading()
                }

                override fun onFinish() {
                    view.visibleShimmer(false)
                    view.hideDialogLoading()
                }

                // Paging shows the modal loading dialog instead of the shimmer. The dialog is
                // hidden again on success, on failure and in onFinish.
                override fun onStart() {
                    view.visibleShimmer(false)
                    view.showDialogLoading()
                }

            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Nothing is sent unless the EditAssignee permission check passes. Only taskID and the
     * assignee's name, ID and email are copied into a new entity, and a null email is sent as an
     * empty string.
     */
    override fun updateAssignee(taskDetail: TaskDetailEntity?) {
        if (MISACommon.hasTaskPermissionV2(taskDetail, TaskPermissionEnum.EditAssignee, mContext)) {
            model?.async(this, apiService.taskAssignee(TaskDetailEntity().also {
                it.taskID = taskDetail?.taskID
                it.assigneeName = taskDetail?.assigneeName
                it.assigneeID = taskDetail?.assigneeID
                it.assigneeEmail = taskDetail?.assigneeEmail ?: ""
            }), object : ICallbackResponse<Any> {
                override fun onSuccess(response: Any?) {

                }

                override fun onFail(error: String?) {
                    view.showToastError(mContext.getString(R.string.ServiceError))
                }

            })
        }
    }

    /**
     * Completion is handled by TaskBusiness.doneTask. This presenter only reacts to its result.
     */
    override fun updateProcess(taskDetail: TaskDetailEntity?) {
        try {
            TaskBusiness.doneTask(taskDetail, callback = object : ICallbackResponse<Any> {
                override fun onSuccess(response: Any?) {
                    // Posts a TaskDetailUpdateEvent on the default EventBus before asking the view
                    // whether to show NPS.
                    EventBus.getDefault().post(TaskDetailUpdateEvent())
                    view.checkShowNPS()
                }

                // A string error is shown as it is, and a null string shows nothing.
                override fun onFail(error: String?) {
                    error?.let {
                        view.showToastError(it)
                    }
                }

                // An Int error is read as a string resource ID and resolved through mContext.
                override fun onFail(error: Int) {
                    view.showToastError(mContext.getString(error))
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun updateRelatePeople(body: TaskDetailEntity?) {
        try {
            // The request is sent only when the EditPeopleInvolved permission passes and
            // peopleInvolvedParams has at least one entry. A null or empty list sends nothing.
            if (MISACommon.hasTaskPermissionV2(body, TaskPermissionEnum.EditPeopleInvolved, mContext) && body?.peopleInvolvedParams?.isNotEmpty() == true) {
                model?.async(this, apiService.setTaskPeopleInvolved(PeopleInvolvedBody(body.peopleInvolvedParams)), object : ICallbackResponse<Any> {
                    override fun onSuccess(response: Any?) {

                    }

                    override fun onFail(error: String?) {
                        view.showToastError(mContext.getString(R.string.ServiceError))
                    }

                })
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
}
