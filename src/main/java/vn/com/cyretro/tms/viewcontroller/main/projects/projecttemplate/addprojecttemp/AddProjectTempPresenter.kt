/*
 * Presenter for adding a project from a template. It starts three service requests through the
 * base model's async helper and sends each result back through the view contract. Saving first
 * tags the project with the template-save action. The department list is only forwarded when it
 * has items. The user-option save ignores both outcomes. Loading dialogs open in onStart and close
 * in onFinish, and also on success or failure. If building or starting a request throws, the
 * exception goes to the common handler instead of reaching the caller.
 */
package vn.com.cyretro.tms.viewcontroller.main.projects.projecttemplate.addprojecttemp

import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.SaveUserOptionParam
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class AddProjectTempPresenter(view: IAddProjectTempContact.IAddProjectTempView, disposable: CompositeDisposable) :
        BasePresenter<IAddProjectTempContact.IAddProjectTempView, BaseModel>(view, disposable),
        IAddProjectTempContact.IAddProjectTempPresenter {

    /**
     * Returns a new plain base model; each request below calls model null-safely, so a missing
     * model skips the request without error.
     */
    override fun createModel(): BaseModel {
        return BaseModel()
    }

    override fun callServiceAddProject(project: Project?) {
        try {
            // Tags the request so the service saves a copy from the template; when project is null
            // the assignment is skipped and null is still sent.
            project?.duplicateProjectAction = "SaveFromTemplate"
            model?.async(this, apiService.saveTemplateProject(project), object : ICallbackResponse<Project?> {
                override fun onStart() {
                    super.onStart()
                    view?.showDialogLoading()
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideDialogLoading()
                }

                override fun onFail(error: String?) {
                    // The dialog is hidden here and again in onFinish, so the view's hide call
                    // must cope with being called twice.
                    view?.hideDialogLoading()
                    view?.onFailAddProject(error)
                }

                override fun onSuccess(response: Project?) {
                    view?.hideDialogLoading()
                    view?.onSuccessAddProject(response)
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun callServiceGetListDepartment() {
        try {
            // The loading dialog covers the department fetch in the same way as the project save.
            model?.async(this, apiService.getDepartmentsUser(), object : ICallbackResponse<ArrayList<DataDepartmentEntity>> {
                override fun onStart() {
                    super.onStart()
                    view?.showDialogLoading()
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideDialogLoading()
                }

                override fun onFail(error: String?) {
                    // The service's error text is dropped and replaced by a generic localized
                    // message; the dialog is left to onFinish.
                    view?.showToastError(mContext.getString(R.string.ServiceError))
                }

                override fun onSuccess(response: ArrayList<DataDepartmentEntity>?) {
                    // A null or empty list produces no view call, so the view keeps whatever list
                    // it already had.
                    if (!response.isNullOrEmpty())
                        view?.getListDepartmentSuccess(response)
                }

            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Runs without a loading dialog and with empty callbacks, so neither the user nor the view
     * learns whether the option was stored.
     */
    override fun saveUserOption(body: SaveUserOptionParam?) {
        try{
            model?.async(this, apiService.saveUserOption(body), object : ICallbackResponse<Boolean>{
                override fun onFail(error: String?) {
                    //do nothing
                }

                override fun onSuccess(response: Boolean?) {
                    //do nothing
                }
            })
        }catch (e:Exception){
            MISACommon.handleException(e)
        }
    }
}
