/*
 * Loads the report overview data and hands each result to the view. Four requests go through
 * model?.async using apiService calls and ICallbackResponse callbacks. The user-information
 * request subscribes to Retrofit directly with RxJava and caches the user in AppPreferences. If
 * model is null, the async requests are never sent and the view receives no callback. Each
 * try/catch only covers exceptions thrown while the request is being built and handed off.
 * Failures after that arrive through onFail or onError, which call view.onFailed.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.base.entity.BaseAppResponse
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.department.SearchProjectParam
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.overview.tabreport.DepartmentSettingResponse
import vn.com.cyretro.tms.entity.overview.tabreport.ListProjectEntity
import vn.com.cyretro.tms.entity.overview.tabreport.ReportEntity
import vn.com.cyretro.tms.entity.overview.tabreport.ReportParam
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.service.ServiceRetrofit
import vn.com.cyretro.tms.utils.AppPreferences

class ReportOverviewPresenter(
    view: IReportOverview.IReportOverviewView,
    compositeDisposable: CompositeDisposable
) : BasePresenter<IReportOverview.IReportOverviewView, BaseModel>(view, compositeDisposable),
    IReportOverview.IReportOverviewPresenter {
    override fun getAllProject(projectStatus: Int) {
        try {
            val param = SearchProjectParam("", projectStatus)
            model?.async(this, apiService.getAllProjectHaveViewReportPermission(0),
                object : ICallbackResponse<DepartmentSettingResponse?> {
                    override fun onFail(error: String?) {
                        view?.onFailed()
                    }

                    // The personal department is always placed first, followed by the shared
                    // departments. For example, a personal entry plus 3 departments gives a list
                    // of 4 with the personal entry at index 0. A null response still sends an
                    // empty list to the view.
                    override fun onSuccess(response: DepartmentSettingResponse?) {
                        val data = arrayListOf<DataDepartmentEntity>()
                        response?.departmentPersonal?.let {
                            data.add(it)
                        }
                        response?.departments?.let {
                            data.addAll(it)
                        }

                        view?.getAllProjectSuccess(data)
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getListReportData(param: ReportParam?, isDefault: Boolean) {
        try {
            model?.async(this, apiService.getReportStatusTask(param),
                object : ICallbackResponse<ArrayList<ReportEntity>?> {
                    override fun onFail(error: String?) {
                        view?.onFailed()
                    }

                    // The same endpoint serves both views, and isDefault picks the callback. For
                    // example, getListReportData(p, false) delivers the result to
                    // getReportWithProjectID.
                    override fun onSuccess(response: ArrayList<ReportEntity>?) {
                        if (isDefault) {
                            view?.getListReportDataSuccess(response)
                        } else {
                            view?.getReportWithProjectID(response)
                        }
                    }

                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getReportStatusTaskGroupByCompany(param: ReportParam?) {
        try {
            // The refresh flag is set on the caller's param object before the request goes out.
            // When param is null nothing is set, and null is passed to the service.
            param?.isRefresh = true
            model?.async(this, apiService.getReportStatusTaskGroupByTenant(param),
                object : ICallbackResponse<ArrayList<ListProjectEntity>?> {
                    // Unlike the department variant, this override does not call super.onError, so
                    // the default error handling is replaced rather than extended.
                    override fun onError(e: Throwable) {
                        view?.onFailed()
                    }

                    override fun onFail(error: String?) {
                        view?.onFailed()
                    }

                    override fun onSuccess(listData: ArrayList<ListProjectEntity>?) {
                        view?.getReportStatusTaskGroupByCompanySuccess(listData)
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getReportStatusTaskGroupByDepartment(param: ReportParam?) {
        try {
            model?.async(this, apiService.getReportStatusTaskGroupByDepartment(param),
                object : ICallbackResponse<ArrayList<ListProjectEntity>?> {
                    override fun onError(e: Throwable) {
                        view?.onFailed()
                        // The view is told first, and then the interface's default onError
                        // handling still runs.
                        super.onError(e)
                    }

                    override fun onFail(error: String?) {
                        view?.onFailed()
                    }

                    override fun onSuccess(listData: ArrayList<ListProjectEntity>?) {
                        view?.getReportStatusTaskGroupByDepartmentSuccess(listData)
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getUserInformation() {
        try {
            // The work runs on the io scheduler and results arrive on the main thread, so the
            // callbacks can touch the view. The subscription's Disposable is not kept or added to
            // any container.
            ServiceRetrofit.newInstance().getUserInfo().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(
                    Schedulers.io()
                )
                .subscribe(object : Observer<BaseAppResponse<User>> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onError(e: Throwable) {
                        view?.onFailed()
                    }
                    override fun onComplete() {}
                    override fun onNext(response: BaseAppResponse<User>) {
                        // Only a successful response touches the cache and the view. Unsuccessful
                        // responses produce no callback at all.
                        if (response.success) {
                            response.data?.let {
                                AppPreferences.cacheUser = it
                                // A user whose misaIdToken is null leaves cacheMisaIdToken
                                // unassigned, while cacheUser is still replaced.
                                it.misaIdToken?.let {
                                    AppPreferences.cacheMisaIdToken = it
                                }
                            }
                            // This call runs even when response.data is null, so success does not
                            // guarantee that the cache was updated.
                            view?.getUserInformationSuccess()
                        }
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * The presenter uses a plain BaseModel, and every async request above is routed through it.
     */
    override fun createModel(): BaseModel {
        return BaseModel();
    }
}
