/*
 * Sends a GoogleCalendarParam to the server through the model's async call and tells the view once
 * the save succeeds. A failed request reaches the view with no callback.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.addtaskcalendar

import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.tasks.GoogleCalendarParam
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class AddTaskCalendarPresenter(
    view: IAddTaskCalendarContact.IAddTaskCalendarView,
    disposable: CompositeDisposable
) :
    BasePresenter<IAddTaskCalendarContact.IAddTaskCalendarView, BaseModel>(view, disposable),
    IAddTaskCalendarContact.IAddTaskCalendarPresenter {
    override fun createModel(): BaseModel {
        return BaseModel()
    }

    override fun saveTaskCalendar(body: GoogleCalendarParam) {
        try {
            model?.async(
                this,
                apiService.saveTaskCalendar(body),
                object : ICallbackResponse<Any> {
                    override fun onSuccess(response: Any?) {
                        view.onSuccessAddTaskCalendar()
                    }

                    // Errors are dropped here, so on failure onSuccessAddTaskCalendar is simply
                    // never called.
                    override fun onFail(error: String?) {

                    }
                }
            )
        } catch (e: Exception) {
            // Catches only exceptions thrown while starting the call. Request errors arrive at
            // onFail.
            MISACommon.handleException(e)
        }
    }
}
