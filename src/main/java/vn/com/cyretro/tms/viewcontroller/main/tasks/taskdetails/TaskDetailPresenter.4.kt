package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import android.util.Base64
import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.base.entity.BaseListResponse
import vn.com.cyretro.tms.business.GetTaskDetailUseCase
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.documentsign.SignRequestDocumentEntity
import vn.com.cyretro.tms.entity.kanban.KanbansItem
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskActivityLogEntity
import vn.com.cyretro.tms.entity.tasks.TaskApproval
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailResponse
import vn.com.cyretro.tms.extension.toJson
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.service.ServiceRetrofit
import vn.com.cyretro.tms.utils.AppPreferences

// Presenter of the task detail screen.
class TaskDetailPresenter :
    BasePresenter<ITaskDetailView, TaskDetailModel>(), ITaskDetailPresenter {
    var responseDataDetail: TaskDetailResponse? = null
    var approval: ArrayList<TaskApproval>? = null
    /**
     * This holds the taskData of the latest detail response. The permission and kanban callbacks
     * write into it.
     */
    var taskDetail: TaskDetailEntity? = null

    override fun getHasEditPermission(taskID: Int?) {
        try {
            model?.async(this, apiService.getHasEditPermission(taskID),
                object : ICallbackResponse<Boolean?> {
                override fun onSuccess(response: Boolean?) {               
                    // A null answer counts as permission granted. A failed call leaves the flag as
                    // it was, and nothing is written while taskDetail is still null.
                    taskDetail?.hasPermissionPendingApproval = response ?: true
                }

                override fun onFail(error: String?) {
                
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getLinkDetailApp(): String {
        // Nullable fields are concatenated directly, so a missing ID appears as the text "null".
        // For example, ProjectID=5, DepartmentID=2 and taskID=9 give
        // "/task/project?Type=1&ProjectID=5&DepartmentID=2&taskID=9&companyCode=…".
        return ServiceRetrofit.baseUrl + "/task/project?Type=1&ProjectID=" + responseDataDetail?.taskData?.projectID + "&DepartmentID=" + responseDataDetail?.taskData?.departmentID + "&taskID=" + responseDataDetail?.taskData?.taskID + "&companyCode=" + AppPreferences.getString(
            "COMPANY_CODE"
        )
    }

    override fun getKanbanByProjectId(projectId: Int?) {
        try {
            model?.async(this, apiService.getKanbanByProjectID(projectId ?: 0),
                object : ICallbackResponse<ArrayList<KanbansItem>?> {
                override fun onSuccess(response: ArrayList<KanbansItem>?) {
                    // Columns are ordered by ascending sortOrder. Every item and its sortOrder
                    // must be non-null for the comparison to run.
                    response?.sortWith(Comparator { item, item1 -> item?.sortOrder!!.compareTo(item1?.sortOrder!!) })
                    taskDetail?.project?.kanbans = response
                    view?.getDetailSuccess(false)
                }

                override fun onFail(error: String?) {
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    override fun getMentionUsers(projectID: Int, userID: String, taskID: Int) {
        try {
            // The filter is a JSON list of [field, operator, value] triples, sent Base64-encoded.
            // For example, projectID 12 gives [["ProjectID","=","12"]]. Base64.DEFAULT also adds
            // line breaks to the output.
            val paramField = "[[\"ProjectID\",\"=\",\"${projectID}\"]]"
            val params = BaseParams(
                null, 10000, null,
                advancedSearch = Base64.encodeToString(paramField.toByteArray(), Base64.DEFAULT),
                null, null, 1, taskID
            )
            // This container belongs to this request alone and is disposed in onFinish once the
            // call ends.
            val disposable = CompositeDisposable()
            model?.async(
                disposable, apiService.getMentionUsers(params),
                object : ICallbackResponse<BaseListResponse<Member>?> {
                    override fun onSuccess(response: BaseListResponse<Member>?) {
                        listMentions = response?.pageData
                        view?.getListMentionSuccess()
                    }

                    override fun onFail(error: String?) {
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view?.hideDialogLoading()
                        disposable.dispose()
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }


    override fun getSignRequestHistory(taskId: Int?, consumer: (ArrayList<SignRequestDocumentEntity>) -> Unit) {
        try {
            val disposable = CompositeDisposable()
            model?.async(disposable, apiService.getHistorySignedWeSign(taskId),
                object : ICallbackResponse<ArrayList<SignRequestDocumentEntity>?> {
                    override fun onSuccess(response: ArrayList<SignRequestDocumentEntity>?) {
                        // A null body reaches the consumer as an empty list. On failure the
                        // consumer is never called.
                        consumer(response ?: arrayListOf())
                    }

                    override fun onFail(error: String?) {
                    }

                    override fun onFinish() {
                        super.onFinish()
                        disposable.dispose()
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e, "getSignRequestHistory")
        }
    }


    override fun getTaskComment(body: BaseParams) {
        try {
            model?.async(this, apiService.getTaskComment(body),
                object : ICallbackResponse<BaseListResponse<TaskActivityLogEntity>?> {
                    override fun onSuccess(response: BaseListResponse<TaskActivityLogEntity>?) {
                        view?.getLogSuccess(response?.pageData, false)
                    }

                    override fun onFail(error: String?) {
                        view?.showToastError(error)
                        view?.onErrorLoadActivity()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view?.onErrorLoadActivity()
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getTaskDetailCreateTask(id: Int?) {
        try {
            model?.async(this, GetTaskDetailUseCase.getTaskDetail(id), object : ICallbackResponse<TaskDetailResponse?> {

                override fun onStart() {}

                override fun onSuccess(response: TaskDetailResponse?) {
                    // For a personal task nothing is stored and no kanban load starts; only the
                    // view is told.
                    if (response?.personal == true){
                        view?.errorPersonal()
                    }else{
                        responseDataDetail = response
                        taskParent = response?.taskParent
                        response?.taskData?.apply {
                            isApprovalFinish = response.isApprovalFinish
                            taskApprovalStatus = response.taskApprovalStatus
                            approvals = response.approval?.toJson()

                            response.taskChilds.apply {
                                if (this.size > 1)
                                    sortWith(compareBy { it.sortOrder })
                            }

                            taskChilds = MISACommon.convertObjectToJson(response.taskChilds)
                            assigner = null
                            isAutoProcessTask = response.projectData?.isAutoProcessTask ?: false
                            // taskDetail must be set before the kanban request starts, because
                            // that callback writes the columns into taskDetail?.project.
                            taskDetail = this
                            TaskBusiness.checkSettingGeneralTask(
                                taskDetail
                            )
                            getKanbanByProjectId(this.projectID)
                            view?.getDetailCreateTask()
                        }
                    }


                }

                override fun onFail(error: String?) {
                    // A failure is treated as a permission problem only when its text contains
                    // "NoPermission". Any other failure shows the generic service error.
                    if (error?.contains("NoPermission") == true) {
                        view?.onNoPermission()
                    } else {
                        view?.onGetTaskFail()
                        view?.showToastError(mContext.getString(R.string.ServiceError))
                    }
                }

                override fun onFinish() {
                    view?.hideDialogLoading()
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

}
