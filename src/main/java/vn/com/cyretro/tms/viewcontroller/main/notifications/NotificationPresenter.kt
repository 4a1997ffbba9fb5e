/*
 * Drives the notification screen by sending API requests through the model and routing each
 * outcome back to INotificationView. Each method wraps its request in a try block, so exceptions
 * raised while building the request go to MISACommon.handleException instead of propagating. The
 * list fetch and mark-all requests report their results to the view and clear loading indicators
 * in onFinish, while the update and viewed requests discard their outcome. Every call goes through
 * model?.async, so a null model means no request is sent and no callback runs.
 */
package vn.com.cyretro.tms.viewcontroller.main.notifications

import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.notification.ListNotificationDataEntity
import vn.com.cyretro.tms.entity.notification.ListNotificationParam
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class NotificationPresenter(view: INotificationView, disposable: CompositeDisposable) : BasePresenter<INotificationView, NotificationModel>(view, disposable), INotificationPresenter {

    override fun getListNotification(body: ListNotificationParam, isRefreshData: Boolean) {
        try {
            // isRefreshData is not used here; it is handed back to the view along with the result.
            model?.async(this, getApiService().getListNotification(body), object: ICallbackResponse<ListNotificationDataEntity> {
                override fun onSuccess(response: ListNotificationDataEntity?) {
                    // A null body on success is ignored, so the view gets neither the success nor
                    // the fail callback.
                    response?.let {
                        view.getListNotificationSuccess(it, isRefreshData)
                    }
                }

                override fun onFail(error: String?) {
                    view.getListNotificationFail()
                }

                override fun onError(e: Throwable) {
                    view.getListNotificationFail()
                    super.onError(e)
                }

                // Hides both the dialog and the shimmer here rather than in each outcome handler.
                override fun onFinish() {
                    view.hideDialogLoading()
                    view.setShimmerLoading(false)
                    super.onFinish()
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun markAllAsRead() {
        try {
            // onError is not overridden, so markAllAsDone is reported only from onSuccess or
            // onFail.
            model?.async(this, getApiService().markAllAsRead(), object: ICallbackResponse<Any> {
                override fun onSuccess(response: Any?) {
                    view.markAllAsDone(true)
                }

                override fun onFail(error: String?) {
                    view.markAllAsDone(false)
                }

                // The dialog is shown in onStart and hidden in onFinish, bracketing the request.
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

    override fun notificationUpdate() {
       try {
           val param = JsonObject()
           // The body is {"AppCode": "Task"}; both handlers are empty, so the result never reaches
           // the view.
           param.addProperty("AppCode", "Task")
           model?.async(this, getApiService().notificationUpdate(param), object : ICallbackResponse<Any> {
               override fun onSuccess(response: Any?) {

               }

               override fun onFail(error: String?) {

               }
           })
       } catch (e: Exception) {
           MISACommon.handleException(e)
       }
    }

    override fun updateNotificationIsViewed(id: String) {
        try {
            // As with notificationUpdate, the handlers are empty and the view is not told whether
            // the id was marked.
            model?.async(this, getApiService().updateNotificationViewed(id), object : ICallbackResponse<Any> {
                override fun onSuccess(response: Any?) {

                }

                override fun onFail(error: String?) {

                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun createModel(): NotificationModel {
        return NotificationModel()
    }
}
