package vn.com.cyretro.tms.viewcontroller.main.report.eisenhower

import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class DetailEisenhowerPresenter(view: IDetailEisenhowerContact.IDetailEisenhowerView, disposable: CompositeDisposable) :
    BasePresenter<IDetailEisenhowerContact.IDetailEisenhowerView, BaseModel>(view, disposable),
    IDetailEisenhowerContact.IDetailEisenhowerPresenter
{

    override fun createModel(): BaseModel {
        return BaseModel()
    }

    // Both results go to the view unchanged, including a null list on success. A failure arrives
    // as an error string through onError; a failed or offline call reaches it with no message.
    override fun getTasksByMarkImportanceInProject(body: BaseParams?) {
        try {
            model?.async(this, apiService.getTasksByMarkImportanceInProject(body), object : ICallbackResponse<ArrayList<TaskDetailEntity>> {
                override fun onFail(error: String?) {
                    view.onError(error)
                }

                override fun onError(e: Throwable) = view.onError(null)

                override fun onErrorNetwork() = view.onError(null)

                override fun onSuccess(response: ArrayList<TaskDetailEntity>?) {
                    view.onSuccessTasksByMarkImportanceInProject(response)
                }
            })
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }
}
