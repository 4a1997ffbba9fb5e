/*
 * Loads the active tags of a project with the model's async helper and forwards the resulting
 * list, which may be null, to the view's onSuccessListTag. The start, fail and finish callbacks do
 * nothing, so the view is notified only on success.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.filter.tag

import io.reactivex.disposables.CompositeDisposable

import java.util.ArrayList

import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.tasks.TaskTagEntity
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class TagPresenter(view: ITagContact.ITagView, disposable: CompositeDisposable) :
    BasePresenter<ITagContact.ITagView, BaseModel>(view, disposable), ITagContact.ITagPresenter {
    override fun getListTag(projectId: Int) {
       try {
           // Because of model?., no request is made and no view callback fires when model is null.
           // Exceptions thrown while the request is being built go to handleException.
           model?.async(this,apiService.getActiveTagInProject(projectId),object :
               ICallbackResponse<ArrayList<TaskTagEntity>>{
               override fun onStart() {
               }

               override fun onSuccess(response: ArrayList<TaskTagEntity>?) {
                   view.onSuccessListTag(response)
               }

               override fun onFail(error: String?) {
               }

               override fun onFinish() {
               }

           })
       }catch (e:Exception){
           MISACommon.handleException(e)
       }
    }

    override fun createModel(): BaseModel {
        return BaseModel()
    }
}
