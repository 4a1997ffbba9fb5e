package vn.com.cyretro.tms.viewcontroller.main.projects.childdepartment

import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.viewcontroller.main.projects.childdepartment.IChildDepartmentContact.IChildDepartmentPresenter
import vn.com.cyretro.tms.viewcontroller.main.projects.childdepartment.IChildDepartmentContact.IChildDepartmentView

class ChildDepartmentPresenter(
    view: IChildDepartmentView,
    disposable: CompositeDisposable
) : BasePresenter<IChildDepartmentView, BaseModel>(view, disposable), IChildDepartmentPresenter {

    override fun createModel(): BaseModel {
        return BaseModel()

    }

    /**
     * Sends only the project ID with status code 1; any other fields of the item are not sent. A
     * null item still sends a request, with a null ID.
     */
    override fun addFavorite(item: Project?) {
        try {
            model?.async(this, apiService.saveFavorite(
                Project(projectID = item?.projectID, projectStatusCode = 1)
            ), object : ICallbackResponse<Any> {
                // Neither outcome reaches the view, so the screen is not refreshed from this call.
                override fun onSuccess(response: Any?) {

                }

                override fun onFail(error: String?) {

                }

            })
        } catch (e: Exception) {
            // Failures while building the request are reported, not rethrown.
            MISACommon.handleException(e)
        }
    }

    override fun deleteFavorite(item: Project?) {
        try {
            // A null item still issues the delete, passing a null ID.
            model?.async(this, apiService.deleteFavorite(
                    item?.projectID),   (object : ICallbackResponse<Any> {
                override fun onSuccess(response: Any?) {

                }

                override fun onFail(error: String?) {

                }

            }))
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

}
