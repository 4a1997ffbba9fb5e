/*
 * Fetches one page of project templates and sends the outcome back to the fragment's view.
 * getMyProjectTemplate passes the api call and a callback to the model's async helper. The
 * callback's onStart shows the loading dialog only for a pull-to-refresh, onSuccess hands a
 * non-null list to onSuccessProjectTemp, and onFail and onFinish both hide the dialog and call
 * onFinishProjectTemp.
 */
package vn.com.cyretro.tms.viewcontroller.main.projects.projecttemplate

import io.reactivex.disposables.CompositeDisposable

import java.util.ArrayList

import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.ProjectTempParam
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class ProjectTemplatePresenter(
    view: IProjectTemplateContact.IProjectTemplateView,
    disposable: CompositeDisposable
) : BasePresenter<IProjectTemplateContact.IProjectTemplateView, BaseModel>(view, disposable),
    IProjectTemplateContact.IProjectTemplatePresenter {
    /**
     * func get list project template from api
     */
    override fun getMyProjectTemplate(
        isRefresh: Boolean,
        body: ProjectTempParam?
    ) {
        try {
            // If model is null, no request is sent and no callback runs, so nothing clears the
            // fragment's refresh spinner.
            model?.async(this, apiService.getMyProjectTemplate(body), object :
                ICallbackResponse<ArrayList<Project>> {
                override fun onStart() {
                    super.onStart()
                    // Scrolled, search and first-load requests show no dialog.
                    if (isRefresh) {
                        view.showDialogLoading()
                    }
                }

                override fun onSuccess(result: ArrayList<Project>?) {
                    // A null result leaves the list and pageIndex unchanged; after a scrolled page
                    // request the view then allows that request again.
                    result?.let {
                        view.onSuccessProjectTemp(it)
                    }
                }

                override fun onFail(error: String?) {
                    view.hideDialogLoading()
                    // onFinishProjectTemp stops the spinner and shimmer and, after a scrolled page
                    // request, allows load-more again, so a failed request must reach it.
                    view.onFinishProjectTemp()
                }

                override fun onError(throwable: Throwable) {
                    super.onError(throwable)
                }

                override fun onFinish() {
                    super.onFinish()
                    view.hideDialogLoading()
                    view.onFinishProjectTemp()
                }
            })
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * init model
     */
    override fun createModel(): BaseModel {
        return BaseModel()
    }
}
