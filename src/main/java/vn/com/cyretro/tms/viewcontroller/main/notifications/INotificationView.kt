/*
 * Callbacks that the notification screen implements so its presenter can hand over loaded lists,
 * failures, mark-all results and shimmer visibility.
 */
package vn.com.cyretro.tms.viewcontroller.main.notifications

import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.notification.ListNotificationDataEntity

interface INotificationView: IBaseView {
    fun getListNotificationSuccess(data: ListNotificationDataEntity, isRefreshData: Boolean)
    fun getListNotificationFail()
    fun markAllAsDone(isSuccess: Boolean)
    fun setShimmerLoading(isVisible: Boolean)
}
