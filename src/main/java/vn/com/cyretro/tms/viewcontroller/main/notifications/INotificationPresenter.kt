package vn.com.cyretro.tms.viewcontroller.main.notifications

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.entity.notification.ListNotificationParam

/**
 * Presenter of the notifications tab.
 */
interface INotificationPresenter : IBasePresenter {
    /**
     * Loads a page of notifications; isRefreshData is handed back to the view with the result.
     */
    fun getListNotification(body: ListNotificationParam, isRefreshData: Boolean = false)

    fun markAllAsRead()

    fun notificationUpdate()

    fun updateNotificationIsViewed(id: String)
}
