/*
 * Runs the widget screen's server calls: fetching the user when the cached options lack a widget
 * layout, and saving either one widget's visibility or the quotations option. The user fetch goes
 * through ServiceRetrofit, subscribes on an IO thread and reports on the main thread. The two
 * saves go through the model's async helper. After a save succeeds, an empty WidgetChangeEvent is
 * posted on the default EventBus. A successful fetch ends by calling onSuccessUserInfo on the
 * view.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview

import com.google.gson.JsonObject

import de.greenrobot.event.EventBus

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.base.entity.BaseAppResponse
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.login.MobileWidgetItem
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.overview.WidgetChangeEvent
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.service.ServiceRetrofit
import vn.com.cyretro.tms.utils.AppPreferences

class WidgetDisplayPresenter(
    view: IWidgetDisplayContract.IWidgetDisplayView,
    disposable: CompositeDisposable
) :
    BasePresenter<IWidgetDisplayContract.IWidgetDisplayView, OverviewModel>(
        view,
        disposable
    ), IWidgetDisplayContract.IWidgetDisplayPresenter {
    /**
     * This is the same CompositeDisposable that is passed to the base class, so the fetch
     * subscription lands in the container the view supplied.
     */
    private val userInfoDisposables = disposable

    override fun getUserInfo(){
        try {
            ServiceRetrofit.newInstance().getUserInfo()
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(object : Observer<BaseAppResponse<User>> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {
                        userInfoDisposables.add(d)
                    }

                    override fun onNext(response: BaseAppResponse<User>) {
                        // When success is false, nothing is cached and the view is not called.
                        if (response.success){
                            response.data?.let {
                                // The user has to be cached before onSuccessUserInfo runs, because
                                // the view reads it back from the cache rather than from this
                                // response.
                                AppPreferences.setCacheUser(it)
                            }
                            response.data?.misaIdToken?.let {
                                AppPreferences.setCacheMisaIdToken(it)
                            }
                            view.onSuccessUserInfo()
                        }

                    }

                    override fun onError(e: Throwable) {
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }
    override fun setVisibleItem(item: MobileWidgetItem) {
        // With no model the request is not sent. A failure reaches onFail, which does nothing.
        model?.let { it.async(this, apiService.setVisibleWidget(item), object : ICallbackResponse<Any?> {
            override fun onSuccess(response: Any?) {
                // Other subscribers learn of the change only through this event, which carries no
                // data about the widget that changed.
                EventBus.getDefault().post(WidgetChangeEvent())
            }

            override fun onFail(error: String?) {

            }
        }) }
    }
    override fun updateUserOption(param: JsonObject) {
        model?.let {
            it.async(this, apiService.updateUserOption(param), object : ICallbackResponse<Any?> {
            override fun onSuccess(response: Any?) {
                // Posts the same empty event as setVisibleItem, so subscribers cannot tell a
                // quotations change from a widget change.
                EventBus.getDefault().post(WidgetChangeEvent())
            }

            override fun onFail(error: String?) {

            }
        })
        }
    }

    override fun createModel(): OverviewModel {
        return OverviewModel()
    }
}
