/*
 * Defines the view and presenter pair for saving a task calendar. The presenter takes a
 * GoogleCalendarParam to save, and the view is told when saving succeeds.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.addtaskcalendar

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.tasks.GoogleCalendarParam

interface IAddTaskCalendarContact {
    interface IAddTaskCalendarView : IBaseView {
        fun onSuccessAddTaskCalendar()
    }

    interface IAddTaskCalendarPresenter : IBasePresenter {
        fun saveTaskCalendar(body: GoogleCalendarParam)
    }
}
