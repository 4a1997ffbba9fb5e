/*
 * Presents the list view of a project's kanban board: it loads the board and each column's tasks,
 * edits and deletes columns, and changes one task or many at once (assignee, involved people,
 * tags, due dates, progress, reminders). Most requests go through model.async with an
 * ICallbackResponse whose handlers pass results or errors to the view and show or hide its loading
 * indicators. Five batch methods instead subscribe straight to a new ServiceRetrofit call. Several
 * single-task changes post a TaskDetailUpdateEvent on the default EventBus, while batch changes
 * hand the returned task list to view.onSuccessUpdateMultiple. Most entry points wrap request
 * setup in a try block that routes exceptions to MISACommon.handleException.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.list

import de.greenrobot.event.EventBus
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import unnamed.sortWith
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.base.entity.BaseAppResponse
import vn.com.cyretro.tms.business.GetTaskDetailUseCase
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.RangeDateTimeEntity
import vn.com.cyretro.tms.entity.UpdateFieldParams
import vn.com.cyretro.tms.entity.UpdateMultiTaskParam
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.kanban.DataDetailKanBanProject
import vn.com.cyretro.tms.entity.kanban.KanbansItem
import vn.com.cyretro.tms.entity.kanban.addcolumn.DataAddColumnEntity
import vn.com.cyretro.tms.entity.kanban.editcolumn.EditColumnParam
import vn.com.cyretro.tms.entity.tasks.AssigneeUpdateParam
import vn.com.cyretro.tms.entity.tasks.AssignerDeleteParam
import vn.com.cyretro.tms.entity.tasks.InvolvesUpdateParam
import vn.com.cyretro.tms.entity.tasks.PeopleInvolvedBody
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailResponse
import vn.com.cyretro.tms.entity.tasks.UpdateMultipleDueDateParam
import vn.com.cyretro.tms.eventbus.TaskDetailUpdateEvent
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.service.ServiceRetrofit
import vn.com.cyretro.tms.utils.DateTimeUtil

/**
 * The view and composite disposable are handed to BasePresenter. apiService, model and mContext
 * are used below without being declared in this class.
 */
class ListPresenter(view: IListContact.IListView, disposable: CompositeDisposable) : BasePresenter<IListContact.IListView, BaseModel>(view, disposable), IListContact.IListPresenter {

    /**
     * Gives the base presenter a new plain BaseModel; every model?.async call below goes through
     * it, and a null model skips the request.
     */
    override fun createModel(): BaseModel {
        return BaseModel()
    }

    /**
     * First load of the list view. The shimmer is turned on before the request when isShowShimmer
     * is true. Both onError and onFinish turn it off, so either ending clears the placeholder.
     * sortOrder is passed through unchanged to the server.
     */
    override fun getProjectData(body: BaseParams, projectId: Int, isShowShimmer: Boolean, sortOrder: Int) {
        try {
            view.setShimmerLoading(isShowShimmer)
            model?.async(this, apiService.getDataForListViewFirstTime(body, projectId, sortOrder), object : ICallbackResponse<DataDetailKanBanProject> {
                override fun onFail(error: String?) {
                    // The server's message goes to the view as is and may be null.
                    view.onFailGetProjectData(error)
                }

                override fun onSuccess(response: DataDetailKanBanProject?) {
                    view.onSuccessGetProjectData(response)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    view.setShimmerLoading(false)
                }

                override fun onFinish() {
                    super.onFinish()
                    view.setShimmerLoading(false)
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Loads more tasks for a single column. The same kanbanItem is handed back with the result, so
     * the view knows which column to append to. A null kanbanItem sends a null kanbanID.
     */
    override fun getTasksforKanban(body: BaseParams, kanbanItem: KanbansItem?, projectId: Int?, sortOrder: Int) {
        try {
            model?.async(this, apiService.getDataForListViewPaging(body, projectId, sortOrder, kanbanItem?.kanbanID), object:ICallbackResponse<ArrayList<TaskDetailEntity>>{
                override fun onSuccess(response: ArrayList<TaskDetailEntity>?) {
                    view.onSuccessLoadMoreColumn(response, kanbanItem)
                }

                override fun onFail(error: String?) {
                }

                // A blocking loading dialog is used here instead of the shimmer, because the list
                // is already on screen during paging.
                override fun onStart() {
                    super.onStart()
                    view.showDialogLoading()
                }

                override fun onFinish() {
                    super.onFinish()
                    view.hideDialogLoading()
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Only the column's kanbanID is sent; the rest of the KanbansItem is not used by the request.
     */
    override fun deleteColumn(body: KanbansItem) {
        try {
            model?.async(this, apiService.deleteKanBan(body.kanbanID),object :ICallbackResponse<Any?>{
                override fun onSuccess(response: Any?) {
                    view.onSuccessDeleteKanBan()
                }
                override fun onFail(error: String?) {
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Whatever the server returns, success or failure, goes straight to the view.
     */
    override fun editColumn(body: EditColumnParam) {
        try {
            model?.async(this, apiService.editColumnKanBan(body), object : ICallbackResponse<DataAddColumnEntity>{
                override fun onFail(error: String?) {
                    view.onFailEditColumnKanBan(error)
                }

                override fun onSuccess(response: DataAddColumnEntity?) {
                   view.onSuccessEditColumnKanBan(response)
                }

            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Loads one task's full detail and returns it through callback, not the view. Unlike the other
     * async methods, onStart and onFinish here do not call super.
     */
    override fun getDetailSubtask(id: Int?, callback: ((TaskDetailEntity) -> Unit)) {
        model?.async(this, GetTaskDetailUseCase.getTaskDetail(id) , object : ICallbackResponse<TaskDetailResponse?>{
            override fun onSuccess(response: TaskDetailResponse?) {
                val taskDetailData = response?.taskData

                // A response without taskData counts as a deleted task, so the user sees the
                // task_deleted message rather than a service error.
                if (response != null && taskDetailData != null) {
                    response.taskChilds?.let {
                        // Lists of zero or one child are already ordered, so the comparator only
                        // runs when there are at least two.
                        if (it.size > 1) {
                            sortWith(it, DetailSubtaskComparator())
                        }
                    }
                    // The approval fields come from the response envelope, so they are copied onto
                    // the entity before it is handed on.
                    taskDetailData.isApprovalFinish = response.isApprovalFinish
                    taskDetailData.taskApprovalStatus = response.taskApprovalStatus
                    // The sorted child list is stored on the entity as its JSON form. Sorting must
                    // happen first, or the JSON keeps the server's order.
                    taskDetailData.taskChilds = MISACommon.convertObjectToJson(response.taskChilds)
                    callback.invoke(taskDetailData)
                } else
                    view.showToastError(mContext.getString(R.string.task_deleted))
            }

            override fun onFail(error: String?) {
                view.showToastError(mContext.getString(R.string.ServiceError))
            }

            override fun onStart() {
                view.showDialogLoading()
            }

            override fun onFinish() {
                view.hideDialogLoading()
            }
        })
    }

    /**
     * Batch removal of assignees. Like the other four ServiceRetrofit methods below, it runs the
     * call on Schedulers.io() and delivers results on the Android main thread.
     */
    fun deleteAssigneeMultipleTask(assignerDeleteParam: AssignerDeleteParam) {
        try {
            ServiceRetrofit.newInstance().deleteAssigneeMultipleTask(assignerDeleteParam)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(object : Observer<BaseAppResponse<ArrayList<TaskDetailEntity>>> {

                        override fun onComplete() {
                        }

                        override fun onSubscribe(d: Disposable) {
                        }

                        override fun onNext(baseResponse: BaseAppResponse<ArrayList<TaskDetailEntity>>) {
                            // A successful reply with null or empty data is replaced by a new
                            // empty list, so on success the view never receives null. For example,
                            // success=true with data=null gives the view [], while success=false
                            // with data=null passes null through.
                            if (baseResponse.success && baseResponse.data.isNullOrEmpty()) {
                                baseResponse.data = ArrayList()
                            }

                            view.onSuccessUpdateMultiple(baseResponse.data)
                        }

                        // A stream error only hides the loading dialog; no message is shown and
                        // onSuccessUpdateMultiple is not called.
                        override fun onError(e: Throwable) {
                            view.hideDialogLoading()
                        }

                    })

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Batch removal of involved people. Response handling matches deleteAssigneeMultipleTask:
     * empty data on success becomes an empty list.
     */
    fun deleteInvolvesMultipleTask(relateList: MutableList<InvolvesUpdateParam>) {
        try {
            ServiceRetrofit.newInstance().deleteInvolvesMultipleTask(relateList)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(object : Observer<BaseAppResponse<ArrayList<TaskDetailEntity>>> {

                        override fun onComplete() {
                        }

                        override fun onSubscribe(d: Disposable) {
                        }

                        override fun onNext(baseResponse: BaseAppResponse<ArrayList<TaskDetailEntity>>) {
                            if (baseResponse.success && baseResponse.data.isNullOrEmpty()) {
                                baseResponse.data = ArrayList()
                            }

                            view.onSuccessUpdateMultiple(baseResponse.data)
                        }

                        override fun onError(e: Throwable) {
                            view.hideDialogLoading()
                        }

                    })

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Batch setting of assignees through setAssigneeMultipleTask, with the same empty-list
     * handling as the other batch calls.
     */
    fun insertAsigneeMultipleTask(assigneeList: MutableList<AssigneeUpdateParam>) {
        try {
            ServiceRetrofit.newInstance().setAssigneeMultipleTask(assigneeList)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(object : Observer<BaseAppResponse<ArrayList<TaskDetailEntity>>> {

                        override fun onComplete() {
                        }

                        override fun onSubscribe(d: Disposable) {
                        }

                        override fun onNext(baseResponse: BaseAppResponse<ArrayList<TaskDetailEntity>>) {
                            if (baseResponse.success && baseResponse.data.isNullOrEmpty()) {
                                baseResponse.data = ArrayList()
                            }

                            view.onSuccessUpdateMultiple(baseResponse.data)
                        }

                        override fun onError(e: Throwable) {
                            view.hideDialogLoading()
                        }

                    })

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Sends the involved-people list to insertAssigneeMultipleTask on the service and reports the
     * result the same way as the other batch calls.
     */
    fun insertRelateMultipleTask(relateList: MutableList<InvolvesUpdateParam>) {
        try {
            ServiceRetrofit.newInstance().insertAssigneeMultipleTask(relateList)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(object : Observer<BaseAppResponse<ArrayList<TaskDetailEntity>>> {

                        override fun onComplete() {
                        }

                        override fun onSubscribe(d: Disposable) {
                        }

                        override fun onNext(baseResponse: BaseAppResponse<ArrayList<TaskDetailEntity>>) {
                            if (baseResponse.success && baseResponse.data.isNullOrEmpty()) {
                                baseResponse.data = ArrayList()
                            }

                            view.onSuccessUpdateMultiple(baseResponse.data)
                        }

                        override fun onError(e: Throwable) {
                            view.hideDialogLoading()
                        }

                    })

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Batch tag insert. The whole UpdateMultiTaskParam is sent as given, and an empty reply on
     * success reaches the view as an empty list.
     */
    override fun insertTagsMultipleTask(param: UpdateMultiTaskParam<UpdateFieldParams>) {
        try {
            ServiceRetrofit.newInstance().insertTagsMultipleTask(param)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(object : Observer<BaseAppResponse<ArrayList<TaskDetailEntity>>> {

                        override fun onComplete() {
                        }

                        override fun onSubscribe(d: Disposable) {
                        }

                        override fun onNext(baseResponse: BaseAppResponse<ArrayList<TaskDetailEntity>>) {

                            if (baseResponse.success && baseResponse.data.isNullOrEmpty()) {
                                baseResponse.data = ArrayList()
                            }

                            view.onSuccessUpdateMultiple(baseResponse.data)
                        }

                        override fun onError(e: Throwable) {
                            view.hideDialogLoading()
                        }

                    })

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Builds a new entity holding only the task ID and the assignee's ID, name and email, so no
     * other fields of body are sent. A null email is sent as "". When body is null, every ID and
     * name is null.
     */
    override fun taskAssignee(body: TaskDetailEntity?) {
        try {
            model?.async(
                this,
                apiService.taskAssignee(
                    TaskDetailEntity(
                        taskID = body?.taskID,
                        assigneeID = body?.assigneeID,
                        assigneeName = body?.assigneeName,
                        assigneeEmail = body?.assigneeEmail ?: ""
                    )
                ),
                object : ICallbackResponse<Any?> {
                    override fun onSuccess(response: Any?) {
                        // Listeners of TaskDetailUpdateEvent refresh from it; the view itself is
                        // not called on success.
                        EventBus.getDefault().post(TaskDetailUpdateEvent())
                    }

                    override fun onFail(error: String?) {

                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun updateDueDate(task: TaskDetailEntity?, time: RangeDateTimeEntity?) {
        try {
            // Runs before the request body is built, so the dates read below reflect whatever it
            // sets on time. A null time sends null dates and false for both hour flags.
            time?.buildDateWithHour()
            model?.async(
                this,
                apiService.taskUpdateDealine(
                    // Same body as the task detail screen sends: newDeadline is the range's end,
                    // deadline its start, and isCheckDelayTime the inverse of the app-wide
                    // reason-delay flag.
                    TaskDetailEntity(
                        taskID = task?.taskID,
                        newDeadline = DateTimeUtil.convertDateToString(time?.endDate?.time),
                        deadline = DateTimeUtil.convertDateToString(time?.startDate?.time),
                        isSelectStartTime = time?.isSelectStartHour ?: false,
                        isSelectEndTime = time?.isSelectEndHour ?: false,
                        isCheckDelayTime = !TMSApplication.isReasonDelayDeadline
                    )
                ),
                object : ICallbackResponse<Any?> {
                    override fun onSuccess(response: Any?) {
                        EventBus.getDefault().post(TaskDetailUpdateEvent())
                        // The flag is reset only after a successful save, so a failed request
                        // keeps it for the next try.
                        TMSApplication.isReasonDelayDeadline = false
                    }

                    override fun onFail(error: String?) {
                    }
                }
            )
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * The multi-task counterpart of updateDueDate. Here the returned task list goes to the view,
     * and no event is posted.
     */
    override fun updateMultipleDueDate(param: UpdateMultiTaskParam<UpdateMultipleDueDateParam>) {
        try {
            model?.async(
                this,
                apiService.updateMultipleDueDate(param),
                object : ICallbackResponse<ArrayList<TaskDetailEntity>> {

                    override fun onStart() {
                        super.onStart()
                        view.showDialogLoading()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view.hideDialogLoading()
                    }

                    override fun onSuccess(response: ArrayList<TaskDetailEntity>?) {
                        view.onSuccessUpdateMultiple(response)
                    }

                    override fun onFail(error: String?) {
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun updateRelatePeople(body: TaskDetailEntity?) {
        try {
            // The request is sent only when the user holds EditPeopleInvolved on this task and
            // there is at least one person in peopleInvolvedParams. Otherwise the method does
            // nothing, and no message is shown.
            if (MISACommon.hasTaskPermissionV2(body, TaskPermissionEnum.EditPeopleInvolved, mContext)
                && !body?.peopleInvolvedParams.isNullOrEmpty()
            )
                // Only the people list goes in PeopleInvolvedBody; the task's other fields are not
                // sent.
                model?.async(
                    this,
                    apiService.setTaskPeopleInvolved(
                        PeopleInvolvedBody(
                            Listpeople = body?.peopleInvolvedParams
                        )
                    ),
                    object : ICallbackResponse<Any?> {
                        override fun onSuccess(response: Any?) {

                        }

                        override fun onFail(error: String?) {
                            view.showToastError(mContext.getString(R.string.ServiceError))
                        }
                    }
                )

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun updateTaskProgress(taskDetailEntity: TaskDetailEntity?) {
        try {
            // Marks the task through TaskBusiness.doneTask, which reports back through the two
            // onFail overloads handled below.
            TaskBusiness.doneTask(taskDetailEntity, callback = object : ICallbackResponse<Any?>{
                override fun onSuccess(response: Any?) {
                    EventBus.getDefault().post(TaskDetailUpdateEvent())
                    // The NPS check runs only after a successful update and after the refresh
                    // event has been posted.
                    view.checkShowNPS()
                }

                // This overload receives a string resource ID, so it is resolved with mContext
                // before display.
                override fun onFail(error: Int) {
                    view.showToastError(mContext.getString(error))
                }

                override fun onFail(error: String?) {
                    // A null message shows nothing.
                    error?.let { view.showToastError(it) }
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * A task made by batch delivery keeps the reminder it was copied with: when that reminder is
     * on and the task has a due date, it is set for the new task too.
     */
    fun checkAddAlarm(task: TaskDetailEntity?) {
        try {
            // remind is read once. Once isRemind == true passes, it is known to be non-null, which
            // lets the taskID assignment below compile.
            val remind = task?.remindTask
            // Both conditions must hold: the reminder is switched on and endDate is neither null
            // nor empty. Otherwise no request is made.
            if (remind?.isRemind == true && !task?.endDate.isNullOrEmpty()) {
                // The reminder object is changed in place to point at this task's ID before it is
                // sent, so the caller's remindTask keeps the new ID afterwards.
                remind.taskID = task?.taskID
                model?.async(this, apiService.taskReminder(remind), object : ICallbackResponse<Any?> {
                    override fun onSuccess(response: Any?) {
                    }

                    override fun onFail(error: String?) {
                        error?.let { view.showToastError(it) }
                    }
                })
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
}
