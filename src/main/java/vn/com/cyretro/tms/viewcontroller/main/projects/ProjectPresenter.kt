/*
 * Loads the projects screen's data and adds or removes project favorites by sending requests
 * through the model's async helper and turning each callback into view calls. Loading shows the
 * shimmer, passes favorites to the view, then builds the department list. A favorite change is
 * sent without changing the view on success. On any failure, the project's flag is reverted and
 * onFavoriteFail is called.
 */
package vn.com.cyretro.tms.viewcontroller.main.projects

import android.util.Log
import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.department.DepartmentResponse
import vn.com.cyretro.tms.entity.department.SearchProjectParam
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.utils.AppPreferences

class ProjectPresenter(
    view: IProjectContract.IProjectView,
    disposable: CompositeDisposable
) : BasePresenter<IProjectContract.IProjectView, BaseModel>(view, disposable),
    IProjectContract.IProjectPresenter {

    // Set by the view to redraw the favorites once a failed change has been rolled back.
    var onFavoriteFail: ((Project?) -> Unit)? = null

    /**
     * Only the project ID and isFavorite = 1 are sent. If model is null, no request is made.
     */
    override fun addFavorite(project: Project?) {
        try {

            model?.async(
                this, apiService.saveFavorite(
                    Project(
                        projectID = project?.projectID,
                        isFavorite = 1
                    )
                ), object : ICallbackResponse<Any> {
                    override fun onSuccess(response: Any?) {

                    }

                    // The caller's own Project instance is reset to 0 in place before
                    // onFavoriteFail is called with it.
                    override fun onFail(error: String?) {
                        project?.isFavorite = 0
                        onFavoriteFail?.invoke(project)
                    }
                    // Exceptions and network errors take the same rollback path as a server
                    // failure.
                    override fun onError(e: Throwable) = onFail(null)
                    override fun onErrorNetwork() = onFail(null)
                }
            )

        } catch (ex: Exception) {
            // Errors thrown while building or sending the request are handled here and never reach
            // the view.
            MISACommon.handleException(ex)
        }
    }


    /**
     * Works like addFavorite: only the ID is sent, and a failure puts isFavorite back to 1.
     */
    override fun deleteFavorite(project: Project?) {
        try {
            model?.async(this, apiService.deleteFavorite(project?.projectID),
                object : ICallbackResponse<Any> {
                    override fun onSuccess(response: Any?) {

                    }

                    override fun onFail(error: String?) {
                        project?.isFavorite = 1
                        onFavoriteFail?.invoke(project)
                    }
                    override fun onError(e: Throwable) = onFail(null)
                    override fun onErrorNetwork() = onFail(null)
                })
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * The shimmer is shown only when isShowShimmer is true, and it is hidden again in onFinish or
     * onFail.
     */
    override fun getAllDepartmentAndProjectOfThose(isShowShimmer: Boolean, param: SearchProjectParam) {
        try {
            view.setShimmerLoading(isShowShimmer)
            model?.async(
                this, apiService.getDepartmentProjectDashboard(param),
                object : ICallbackResponse<DepartmentResponse> {
                    // Hides the shimmer before the base finish handling runs.
                    override fun onFinish() {
                        view.setShimmerLoading(false)
                        super.onFinish()
                    }

                    override fun onSuccess(response: DepartmentResponse?) {
                        if (response != null) {
                            val list = arrayListOf<DataDepartmentEntity>()
                            // Favorites reach the view before the department list does.
                            view.onSuccessListFavorite(response.favorite)
                            Log.e(
                                "Log_Project",
                                AppPreferences.cacheUser.userOptions.toString()
                            )
                            // When the user option enables it, the personal entry goes first in
                            // the list.
                            if (AppPreferences.cacheUser.userOptions?.IsEnabledPersonal == true) {
                                response.projectsPersonal?.let { list.add(it) }
                            }
                            // The personal department is not listed again among the departments
                            response.departments?.removeIf {
                                it?.departmentID == response.projectsPersonal?.departmentID
                            }
                            response.departments?.let { list.addAll(it) }
                            view.getDataSuccess(list)
                        } else {
                            // A null body still sends the view an empty list, but
                            // onSuccessListFavorite is not called.
                            view.getDataSuccess(arrayListOf())
                        }
                    }

                    // The shimmer is also hidden here before the view is told that the load
                    // failed.
                    override fun onFail(error: String?) {
                        view.setShimmerLoading(false)
                        view.getDataFailed()
                    }
                })
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * The presenter's async calls need only a plain BaseModel.
     */
    override fun createModel(): BaseModel {
        return BaseModel()
    }
}
