package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.base.entity.BaseListResponse
import vn.com.cyretro.tms.business.GetTaskDetailUseCase
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.taskremind.TaskRemindDetailV2Obj
import vn.com.cyretro.tms.entity.tasks.AutomationLockEntity
import vn.com.cyretro.tms.entity.tasks.TaskActivityLogEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailResponse
import vn.com.cyretro.tms.entity.tasks.TemplateProjectEntity
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class TaskDetailPresenter : BasePresenter<ITaskDetailView, TaskDetailModel>(),
    ITaskDetailPresenter {
    var responseDataDetail: TaskDetailResponse? = null
    var taskParent: TaskDetailEntity? = null
    override fun getByIDAsyncDetailV2(taskID: Int) {
        try {
            view.showDialogLoading()
            model?.async(this, apiService.getByIDAsyncDetailV2(taskID), object : ICallbackResponse<TaskRemindDetailV2Obj> {
                override fun onSuccess(response: TaskRemindDetailV2Obj?) {
                    // A null response or null taskData yields null; the view is called either way.
                    val taskRemindDetailV2 = if (response != null) {
                        val taskData = response.taskData
                        if (taskData != null){
                            taskData.taskRemind
                        }else {
                            null
                        }
                    } else{
                        null
                    }
                    view.getByIDAsyncDetailV2Success(taskRemindDetailV2)
                }
                // Both failure paths still call the view with null, so it always gets exactly one
                // result callback.
                override fun onFail(error: String?) {
                    view.hideDialogLoading()
                    MISACommon.showToastError(mContext, mContext.getString(R.string.ServiceError))
                    view.getByIDAsyncDetailV2Success(null)
                }

                /*
          Xử lý lỗi không kết nối đlược với server
           */
                override fun onError(e: Throwable) {
                    super.onError(e)
                    view.hideDialogLoading()
                    MISACommon.showToastError(mContext, mContext.getString(R.string.ServiceError))
                    view.getByIDAsyncDetailV2Success(null)
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
    override fun getAutomationLockSetting(projectID: Int?) {
        try {
            model?.async(this, apiService.getAutomationLockSetting(projectID),
                object : ICallbackResponse<AutomationLockEntity?> {
                    override fun onSuccess(data: AutomationLockEntity?) {
                        // The view learns only whether a lock setting exists; failures leave
                        // automationLockEntity unchanged and the view is not called.
                        automationLockEntity = data
                        view.onSuccessGetAutomationLockSetting(data != null)
                    }

                    override fun onFail(error: String?) {}
                })

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getAllowsSubTasksDiffer(projectID: Int?) {
        try {
            model?.async(this, apiService.getAllowSubTaskDiffer(projectID),
                object : ICallbackResponse<Boolean?> {
                    override fun onSuccess(data: Boolean?) {
                        if (responseDataDetail?.taskParent != null && responseDataDetail?.taskData != null){
                            taskParent = responseDataDetail?.taskParent
                            // AllowsSubTasksDiffer = false thì kiểm tra cột của con so với cha đẻ không cho kéo ở ngoài
                            // AllowsSubTasksDiffer = true thì được quyền  thêm cột ở ngoài
                            if (data == false){
                                if (responseDataDetail?.taskParent!!.projectID == responseDataDetail?.taskData!!.projectID ){
                                    view.updateColumnKanBanDetail(true)
                                }else{
                                    view.updateColumnKanBanDetail(false)
                                }
                            }else{
                                view.updateColumnKanBanDetail(true)
                            }
                        }else{
                            view.updateColumnKanBanDetail(true)
                        }
                    }

                    // If the setting cannot be read, the column update is refused.
                    override fun onFail(error: String?) {
                        view.updateColumnKanBanDetail(false)
                    }
                })

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getAllByProject(projectID: Int?) {
        try {
            model?.async(this, apiService.getAllByProject(projectID),
                object : ICallbackResponse<ArrayList<TemplateProjectEntity>?> {
                    override fun onSuccess(data: ArrayList<TemplateProjectEntity>?) {
                        view.getAllByProjectSuccess(data)
                    }

                    override fun onFail(error: String?) {
                        view.getAllByProjectFail()
                    }
                })

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
    override fun getCommentDetailFromNoti(body: BaseParams?) {
        try {
            model?.async(
                this,
                apiService.getCommentDetailFromNoti(body),
                object : ICallbackResponse<BaseListResponse<TaskActivityLogEntity>?> {
                    override fun onSuccess(data: BaseListResponse<TaskActivityLogEntity>?) {
                        // Passes true for the second argument; more pages exist only when
                        // isViewMore is non-empty, and a null response gives null.
                        view.getLogSuccess(data?.pageData, true, data?.isViewMore?.isNotEmpty())
                    }
                    override fun onFail(error: String?) {}
                })
        } catch (ex: java.lang.Exception) {
            MISACommon.handleException(ex)
        }
    }
    fun getDetailSubtask(id: Int?) {
        model?.async(
            this,
            GetTaskDetailUseCase.getTaskDetail(id),
            object : ICallbackResponse<TaskDetailResponse?> {
                override fun onFail(error: String?) {
                    view.run {
                        showToastError(mContext.getString(R.string.ServiceError))
                    }
                }

                override fun onSuccess(data: TaskDetailResponse?) {
                    val taskChilds = data?.taskChilds
                    if (taskChilds != null && taskChilds.size > 1) {
                        // The sort happens in place before serialization below, so the JSON keeps
                        // the sorted order; lists of zero or one item are left as they are.
                        taskChilds.sortWith(SortByComparator())
                    }
                    // Approval state and the child list come on the response, not on taskData, so
                    // they are copied onto taskData before the view gets it.
                    data?.taskData?.run {
                        this.isApprovalFinish = data.isApprovalFinish
                        this.taskApprovalStatus = data.taskApprovalStatus
                        this.taskChilds = MISACommon.convertObjectToJson(data.taskChilds)
                        view.getDetailSubTaskSuccess(this@run)
                    } ?: view.run {
                        showToastError(mContext.getString(R.string.task_deleted))
                    }
                }

                // The loading dialog is tied to onStart/onFinish here, so every outcome closes it.
                override fun onStart() {
                    view.showDialogLoading()
                }

                override fun onFinish() {
                    view.hideDialogLoading()
                }
            }
        )
    }
}
