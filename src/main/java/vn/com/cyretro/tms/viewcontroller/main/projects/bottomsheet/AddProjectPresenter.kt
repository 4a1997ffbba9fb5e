/*
 * Saves a project and loads the user's departments, running each request through the
 * OverviewModel's async helper and turning its callback into calls on the view. A successful save
 * passes the returned Project to addProjectSuccess, and a failed save shows a generic
 * service-error toast. The department load passes only a non-empty list to
 * getListDepartmentSuccess. Both calls use the nullable model property, so neither request is made
 * while model is null.
 */
package vn.com.cyretro.tms.viewcontroller.main.projects.bottomsheet

import android.util.Log
import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.extension.toJson
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.viewcontroller.main.overview.OverviewModel

class AddProjectPresenter(view: IAddProjectContract.IAddProjectView, disposable: CompositeDisposable) :
    BasePresenter<IAddProjectContract.IAddProjectView, OverviewModel>(view, disposable),
    IAddProjectContract.IAddProjectPresenter {

    override fun callServiceAddProject(project: Project) {
        Log.e("log_param", project.toJson())
        // Results arrive only through the callback overrides below; the presenter itself is passed
        // as the first argument.
        model?.async(this, apiService.saveProject(project), object : ICallbackResponse<Project> {
            override fun onFail(error: String?) {
                view.showToastError(mContext.getString(R.string.ServiceError))
            }

            override fun onSuccess(response: Project?) {
                // A null response is handed to the view unchanged, so the view must handle a save
                // that returns no body.
                view.addProjectSuccess(response)
            }

        })
    }

    override fun callServiceGetListDepartment() {
        try {
            model?.async(
                this,
                apiService.getDepartmentsUser(),
                object : ICallbackResponse<ArrayList<DataDepartmentEntity>> {
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        view.onErrorService()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view.onErrorService()
                    }

                    override fun onFail(error: String?) {
                        view.onErrorService()
                        view.showToastError(mContext.getString(R.string.ServiceError))
                    }

                    override fun onSuccess(response: ArrayList<DataDepartmentEntity>?) {
                        // A null or empty list counts as a failure, but only the toast is shown
                        // here and onErrorService is not called, unlike in onFail.
                        if (response != null && response.isNotEmpty()) {
                            view.getListDepartmentSuccess(response)
                        } else {
                            view.showToastError(mContext.getString(R.string.ServiceError))
                        }
                    }

                })
        } catch (ex: Exception) {
            // Exceptions thrown synchronously while starting the request are passed to
            // handleException and do not propagate to the caller.
            MISACommon.handleException(ex)
        }
    }

    override fun createModel() = OverviewModel()
}
