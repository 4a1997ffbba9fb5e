package vn.com.cyretro.tms.viewcontroller.main.searchs.searchproject

import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.department.DepartmentResponse
import vn.com.cyretro.tms.entity.department.SearchProjectParam
import vn.com.cyretro.tms.entity.project.EProjectStatus
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.viewcontroller.main.searchs.searchproject.ISearchProjectContact.ISearchProjectPresenter
import vn.com.cyretro.tms.viewcontroller.main.searchs.searchproject.ISearchProjectContact.ISearchProjectView

class SearchProjectPresenter constructor(
    view: ISearchProjectView,
    disposable: CompositeDisposable
) : BasePresenter<ISearchProjectView, BaseModel>(
    view,
    disposable
),ISearchProjectPresenter {
    override fun createModel(): BaseModel {
        return BaseModel()
    }

    // Set by the view to redraw the list once a failed favorite change has been rolled back.
    var onFavoriteFail: (() -> Unit)? = null

    // Keyword of the latest search sent; replies to older keywords are dropped.
    private var latestKeyWord: String? = null

    /**
     * Sends a Project holding only the ID with isFavorite = 1. On failure the local flag is
     * restored and the list redrawn.
     */
    override fun addFavorite(project: Project?) {
        try {
            model?.async(this, this.apiService.saveFavorite(
                Project(projectID = project?.projectID, isFavorite = 1)
            ), object : ICallbackResponse<Any> {
                override fun onSuccess(response: Any?) {}
                override fun onFail(error: String?) {
                    project?.isFavorite = 0
                    onFavoriteFail?.invoke()
                }
                override fun onError(e: Throwable) = onFail(null)
                override fun onErrorNetwork() = onFail(null)
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * On failure the local flag is set back and the list redrawn.
     */
    override fun deleteFavorite(project: Project?) {
        try {
            model?.async(this, apiService.deleteFavorite(project?.projectID), object : ICallbackResponse<Any> {
                override fun onSuccess(response: Any?) {}
                override fun onFail(error: String?) {
                    project?.isFavorite = 1
                    onFavoriteFail?.invoke()
                }
                override fun onError(e: Throwable) = onFail(null)
                override fun onErrorNetwork() = onFail(null)
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * A null search is sent as an empty keyword, with the given project status. The department and
     * search-type fields are fixed to the ALL values.
     */
    override fun getAllDepartmentAndProjectOfThose(search: String?, projectStatus: Int) {
        try {
            // Dữ liệu đầu vào
            val body = SearchProjectParam(
                keyWord = search ?: "",
                status = projectStatus,
                departmentID = EProjectStatus.ALL_PROJECT_TEAM.value,
                isSearchProject = EProjectStatus.ALL.value
            )

            latestKeyWord = body.keyWord
            //Call api lấy dữ liệu
            model?.async(this, apiService.getDepartmentProjectDashboard(body), object : ICallbackResponse<DepartmentResponse> {
                override fun onSuccess(response: DepartmentResponse?) {
                    if (body.keyWord != latestKeyWord) return
                    // A null response still reaches the view, as an empty list.
                    response?.let {
                        val list = ArrayList<DataDepartmentEntity>()

                        //Dự án cá nhân đc bật
                        if (AppPreferences.cacheUser.userOptions?.isEnabledPersonal == true) {
                            // When enabled, the personal group goes first, ahead of team
                            // departments.
                            response.projectsPersonal?.let { projectsPersonal ->
                                list.add(projectsPersonal)
                            }
                        }

                        //Dự án của team
                        response.departments?.removeIf { it?.departmentID == response.projectsPersonal?.departmentID }
                        response.departments?.let { departments ->
                            list.addAll(departments)
                        }

                        //Show kết quả lên
                        view.getDataSuccess(list)

                    } ?: view.getDataSuccess(ArrayList())
                }

                // The error text is not passed on.
                override fun onFail(error: String?) {
                    view.getDataFailed()
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

}
