/*
 * Sends requests to add or remove a project from favorites through the base model's async helper,
 * and restores the item's isFavorite flag when a request does not succeed. Both methods handle
 * failure the same way: error and network callbacks route into onFail, which writes back the flag
 * value and then calls onFavoriteFail so the view can redraw. A successful response leaves the
 * item untouched. Exceptions thrown while building or starting a request go to
 * MISACommon.handleException.
 */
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

    /**
     * This feature needs no model of its own, so the plain BaseModel is used.
     */
    override fun createModel(): BaseModel {
        return BaseModel()

    }

    // Set by the view to redraw the list once a failed favorite change has been rolled back.
    var onFavoriteFail: (() -> Unit)? = null

    /**
     * The request carries only the project id and status code 1; a null item still sends a
     * request, with a null id.
     */
    override fun addFavorite(item: Project?) {
        try {
            model?.async(this, apiService.saveFavorite(
                Project(projectID = item?.projectID, projectStatusCode = 1)
            ), object : ICallbackResponse<Any> {
                // On failure the local flag is restored and the list redrawn.
                override fun onSuccess(response: Any?) {

                }

                override fun onFail(error: String?) {
                    // Writes 0 whatever the flag currently holds; with a null item the write is
                    // skipped but the redraw callback still runs.
                    item?.isFavorite = 0
                    onFavoriteFail?.invoke()
                }
                // Errors and network failures pass no message, so all three failure kinds roll
                // back in the same way.
                override fun onError(e: Throwable) = onFail(null)
                override fun onErrorNetwork() = onFail(null)

            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Only the project id is sent, so a null item produces a request with a null id.
     */
    override fun deleteFavorite(item: Project?) {
        try {
            model?.async(this, apiService.deleteFavorite(
                    item?.projectID),   (object : ICallbackResponse<Any> {
                override fun onSuccess(response: Any?) {

                }

                override fun onFail(error: String?) {
                    // Writes 1, mirroring addFavorite, which writes 0 on failure.
                    item?.isFavorite = 1
                    onFavoriteFail?.invoke()
                }
                override fun onError(e: Throwable) = onFail(null)
                override fun onErrorNetwork() = onFail(null)

            }))
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

}
