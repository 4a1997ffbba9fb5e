/*
 * Loads one task's detail through GetTaskDetailUseCase on the model's async call and passes it to
 * the caller's callback after copying response-level fields into the entity. The model's callbacks
 * show the loading dialog on start and hide it on finish. Failures and a response without task
 * data show an error toast instead, so the callback runs only on success.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.list.bottomsheet

import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.business.GetTaskDetailUseCase
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailResponse
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.list.bottomsheet.IHandlerTaskContact.IHandlerTaskPresenter
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.list.bottomsheet.IHandlerTaskContact.IHandlerTaskView

class HandlerTaskPresenter(
    view: IHandlerTaskView,
    disposable: CompositeDisposable,
) :
    BasePresenter<IHandlerTaskView, BaseModel>(view, disposable),
    IHandlerTaskPresenter {

    override fun createModel(): BaseModel {
        return BaseModel()
    }

    override fun getDetailSubtask(id: Int?, callback: (TaskDetailEntity) -> Unit) {
        // If createModel has not yet supplied a model, the safe call skips the request, and
        // neither the loading dialog nor the callback runs.
        model?.async(this, GetTaskDetailUseCase.getTaskDetail(id), object : ICallbackResponse<TaskDetailResponse> {
            override fun onFail(error: String?) {
                // The error text passed in is ignored, so the user always sees the generic
                // ServiceError message.
                view.showToastError(mContext.getString(R.string.ServiceError))
            }

            override fun onFinish() {
                view.hideDialogLoading()
            }

            override fun onStart() {
                view.showDialogLoading()
            }

            override fun onSuccess(data: TaskDetailResponse?) {
                // A response with no taskData is treated as a deleted task, and the callback is
                // not invoked.
                data?.taskData?.let { taskDetail ->
                    data.taskChilds.also {
                        // The list is sorted in place, so the JSON written below carries this
                        // order; compareValues puts null sortOrder first, e.g. 3, null, 1 becomes
                        // null, 1, 3.
                        if (it.size > 1) {
                            // Keep child tasks in their display order
                            it.sortWith { first, second -> compareValues(first.sortOrder, second.sortOrder) }
                        }
                    }
                    taskDetail.apply {
                        isApprovalFinish = data.isApprovalFinish
                        taskApprovalStatus = data.taskApprovalStatus
                        // Children reach the callback only as a JSON string on the entity, not as
                        // objects.
                        taskChilds = MISACommon.convertObjectToJson(data.taskChilds)
                    }
                    callback.invoke(taskDetail)
                } ?: let {
                    view.showToastError(mContext.getString(R.string.task_deleted))
                }
            }

        })
    }
}
