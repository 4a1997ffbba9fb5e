/*
 * Defines the main screen's view and presenter pair: the presenter loads to-do and pending tasks,
 * checks for required updates, registers a device token and marks notifications viewed, and
 * reports through the view callbacks.
 */
package vn.com.cyretro.tms.viewcontroller

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.tasks.TaskToDoAndPendingEntity

interface IMainContract {

    interface IMainView : IBaseView {
        fun onFailGetListTaskData()
        fun onSuccessGetListTaskToday(dataTask: TaskToDoAndPendingEntity?)
        fun checkRequireUpdateSuccess(isRequireUpdate: Boolean)
    }

    interface IMainPresenter : IBasePresenter {
        fun updateNotificationIsViewed(id: String)

        fun getListTaskTodoAndPending()

        fun checkRequireUpdate()

        fun updateNotificationIsViewedByPush(id: String)

        fun registerDevice(token: String)


    }

}
