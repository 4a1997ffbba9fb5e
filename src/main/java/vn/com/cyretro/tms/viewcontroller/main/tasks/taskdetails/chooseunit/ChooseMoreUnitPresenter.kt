/*
 * Fetches the organization list for the choose-unit view. getAllOU hands the API call and a
 * callback to the model's async helper; the callback shows the loading dialog on start, hides it
 * on finish and passes the result to the view on success. Exceptions thrown while starting the
 * call go to a common handler.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.chooseunit

import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.OrganizationEntity
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class ChooseMoreUnitPresenter(view: IChooseMoreUnitContract.IChooseMoreUnitView, disposable: CompositeDisposable) : BasePresenter<IChooseMoreUnitContract.IChooseMoreUnitView, BaseModel>(view, disposable),
    IChooseMoreUnitContract.IChooseMoreUnitPresenter {

    override fun createModel(): BaseModel {
        return BaseModel()
    }

    override fun getAllOU() {
        try {
            // With a null model the safe call skips the request, so no callback or dialog runs.
            model?.async(this, apiService.getOrganization(), object: ICallbackResponse<ArrayList<OrganizationEntity>> {
                override fun onStart() {
                    super.onStart()
                    view.showDialogLoading()
                }

                override fun onFinish() {
                    super.onFinish()
                    view.hideDialogLoading()
                }

                override fun onSuccess(data: ArrayList<OrganizationEntity>?) {
                    view.onSuccessAllOU(data)
                }

                override fun onFail(errorMessage: String?) {

                }
            })
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

}
