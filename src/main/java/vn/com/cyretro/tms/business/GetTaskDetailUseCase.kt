/*
 * Fetches one task's full detail with three requests that share the same taskId: the base task, a
 * second detail call and the task's custom fields. Observable.zip waits for one item from each
 * source and merges them into a single TaskDetailResponse inside a BaseAppResponse. Nothing
 * subscribes here, so the caller chooses the threads and starts the requests.
 */
package vn.com.cyretro.tms.business

import io.reactivex.Observable
import vn.com.cyretro.tms.base.entity.BaseAppResponse
import vn.com.cyretro.tms.entity.tasks.TaskCustomFieldDetailObj
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailResponse
import vn.com.cyretro.tms.entity.tasks.TaskDetailResponseV2
import vn.com.cyretro.tms.service.ServiceRetrofit

object GetTaskDetailUseCase {
    fun getTaskDetail(taskId: Int? = null): Observable<BaseAppResponse<TaskDetailResponse>> {
        val service = ServiceRetrofit.newInstance()
        // zip emits only after all three sources emit, and an error from any one ends the whole
        // stream with that error.
        return Observable.zip(
            service.getTaskV2(taskId),
            service.getTaskDetailV2(taskId),
            service.getCustomFieldTaskByTaskID(taskId)) {task: BaseAppResponse<TaskDetailEntity>, taskDetailV2: BaseAppResponse<TaskDetailResponseV2>, taskCustomField: BaseAppResponse<TaskCustomFieldDetailObj> ->

            val taskDetail = task.data
            val taskDetailResponse = taskDetailV2.data
            val taskCustomFieldResponse = taskCustomField.data
            // The base task is the starting point: approvals, related CRM data and project
            // connection settings come from the second call, and customFieldValue comes from the
            // third. If the base task has no data, taskData is null even when the other calls
            // succeed.
            var taskDetailEntity = taskDetail?.copy(
                Approvals = taskDetailResponse?.taskResult?.Approvals,
                listDataRelatedCRM = taskDetailResponse?.taskResult?.listDataRelatedCRM,
                projectSettingConnect = taskDetailResponse?.taskResult?.projectSettingConnect,
                customFieldValue = taskCustomFieldResponse?.customFieldValue
            )
            // Custom fields and child tasks fall back to empty lists rather than null; the other
            // fields stay null when the second call has no data.
            val taskDetailResult = TaskDetailResponse(
                taskData = taskDetailEntity,
                taskParent = taskDetailResponse?.taskParent,
                projectCustomField = taskCustomFieldResponse?.projectCustomField ?: listOf(),
                taskChilds = taskDetailResponse?.taskChilds ?: ArrayList(),
                approval = taskDetailResponse?.approval,
                listTaskApproval = taskDetailResponse?.listTaskApproval,
                isApprovalFinish = taskDetailResponse?.isApprovalFinish,
                taskApprovalStatus = taskDetailResponse?.taskApprovalStatus,
                personal = taskDetailResponse?.personal,
                projectData = taskDetailResponse?.projectData,
                taskRemind = taskDetailResponse?.taskRemind
            )
            // Status, codes and messages come only from the base task response, so a failure flag
            // or message in the other two responses does not appear in the result.
            BaseAppResponse<TaskDetailResponse>().apply {
                data = taskDetailResult
                success = task.success
                code = task.code
                subCode = task.subCode
                userMessage = task.userMessage
                systemMessage = task.systemMessage
                serverTime = task.serverTime
                validateInfo = task.validateInfo
            }
        }
    }
}
