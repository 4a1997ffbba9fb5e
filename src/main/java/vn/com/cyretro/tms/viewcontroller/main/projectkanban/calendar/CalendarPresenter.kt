/*
 * Connects the calendar screen to the task API: it loads a project's calendar data and sends task
 * assignee, involved-people and completion updates. The calendar fetch and the assignee and
 * involved-people updates go through the model's async helper with an anonymous ICallbackResponse,
 * while completion goes through TaskBusiness.doneTask. Each update posts a TaskDetailUpdateEvent
 * on the default EventBus when it succeeds, so listeners elsewhere can refresh task details.
 * Exceptions thrown while building or starting a request are caught and passed to
 * MISACommon.handleException instead of propagating to the caller.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.calendar

import android.util.Log
import de.greenrobot.event.EventBus
import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.calendar.DataCalendarEntity
import vn.com.cyretro.tms.entity.tasks.PeopleInvolvedBody
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.eventbus.TaskDetailUpdateEvent
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

/**
 * The model is read with ?., so when it is null no request is made and no callback runs; the view
 * gets no result or error in that case.
 */
class CalendarPresenter (view: ICalendarContact.ICalendarView, disposable: CompositeDisposable) : BasePresenter<ICalendarContact.ICalendarView, BaseModel>(view, disposable), ICalendarContact.ICalendarPresenter {

    override fun getListCalendar(
            projectId: Int,
            timeZone: Int,
            currentAssgineeId: Int?,
            body: BaseParams,
            isShowShimmer: Boolean
    ) {

        try {
            // The shimmer appears only when isShowShimmer is true, but it is set to false on
            // finish, on error and on fail.
            view.setShimmerLoading(isShowShimmer)
            model?.async(this,apiService.getListCalender(body,projectId,0),object:ICallbackResponse<DataCalendarEntity>{
                override fun onFinish() {
                    super.onFinish()
                    view.setShimmerLoading(false)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    view.setShimmerLoading(false)
                }
                override fun onSuccess(response: DataCalendarEntity?) {
                    // The response may be null and is passed to the view unchanged; this branch
                    // does not hide the shimmer itself.
                    view.onSuccessCalendar(response)
                }

                override fun onFail(error: String?) {
                    view.onFailCalendar(error)
                    view.setShimmerLoading(false)
                }

            })

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun taskAssignee(body: TaskDetailEntity?) {
        try {
            // Only the task id and assignee fields are sent
            model?.async(this,apiService.taskAssignee(TaskDetailEntity(
                    taskID = body?.taskID,
                    assigneeID = body?.assigneeID,
                    assigneeName = body?.assigneeName,
                    assigneeEmail = body?.assigneeEmail ?: ""
            )),object:ICallbackResponse<Any>{
                // The event carries no data, so listeners must reload the task themselves.
                override fun onSuccess(response: Any?) {
                    EventBus.getDefault()
                            .post(TaskDetailUpdateEvent())
                }

                // A failed assignment is dropped here: the view gets no message and no event is
                // posted.
                override fun onFail(error: String?) {
                }

            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun updateRelatePeople(body: TaskDetailEntity?) {
        try {
            Log.e("devtrace","devtrace")
            // A null body, a null list or an empty list all skip the request, so nothing is sent
            // and no event is posted; the !! is only reached after the null check earlier in the
            // same && chain.
            val shouldUpdate =( body?.peopleInvolvedParams != null) && body.peopleInvolvedParams!!.isNotEmpty()
            if(shouldUpdate){
                model?.async(this,apiService.setTaskPeopleInvolved(PeopleInvolvedBody(body?.peopleInvolvedParams)),object: ICallbackResponse<Any>{
                    override fun onError(e: Throwable) {
                        Log.e("devtrace","devtrace")
                        super.onError(e)
                    }
                    override fun onSuccess(response: Any?) {
                        Log.e("devtrace","devtrace")
                        EventBus.getDefault()
                                .post(TaskDetailUpdateEvent())
                    }
                    override fun onFail(error: String?) {
                    }
                })
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun updateTaskProgress(taskDetailEntity: TaskDetailEntity?) {
        try {
            // Completion goes through TaskBusiness rather than the model, and errors are reported
            // to the view here, unlike the other two updates.
            TaskBusiness.doneTask(taskDetailEntity, callback = object :ICallbackResponse<Any>{

                override fun onSuccess(response: Any?) {
                    EventBus.getDefault()
                            .post(TaskDetailUpdateEvent())
                    // The NPS check runs only after a successful completion, after the event has
                    // been posted.
                    view?.checkShowNPS()
                }

                override fun onFail(error: String?) {
                    error?.let { view?.showToastError(it) }
                }

                // This overload receives an integer error, which is used as a string resource id
                // and resolved through mContext.
                override fun onFail(error: Int) {
                    view?.showToastError(mContext.getString(error))
                }

            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Returns a new BaseModel on each call.
     */
    override fun createModel(): BaseModel {
        return BaseModel()
    }
}
