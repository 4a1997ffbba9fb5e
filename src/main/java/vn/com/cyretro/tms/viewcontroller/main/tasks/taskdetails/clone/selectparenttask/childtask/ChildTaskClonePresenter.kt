/*
 * Fetches task lists for the child-task clone screen and passes them to the view. Each public
 * method runs an apiService call through model?.async with an anonymous ICallbackResponse, whose
 * onSuccess forwards the nullable list to the matching view callback. If model is null, no request
 * is made. Exceptions thrown while setting up the call go to MISACommon.handleException instead of
 * reaching the caller.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.clone.selectparenttask.childtask

import io.reactivex.disposables.CompositeDisposable

import java.util.ArrayList

import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class ChildTaskClonePresenter(view: IChildTaskCloneContact.ISelectTaskParentView,
                              disposable: CompositeDisposable) :
    BasePresenter<IChildTaskCloneContact.ISelectTaskParentView, BaseModel>(view, disposable),
    IChildTaskCloneContact.ISelectTaskParentPresenter {

    override fun getTaskChildByProjectIDPermission(body: BaseParams?) {
        try {
            // Only this request drives the loading dialog. onStart shows it and onFinish hides it,
            // so the two overrides must stay paired or the dialog is left on screen.
            model?.async(this, apiService.getTaskChildByProjectIDPermission(body), object :
                ICallbackResponse<ArrayList<TaskDetailEntity>?> {
                override fun onStart() {
                    super.onStart()
                    view.showDialogLoading()
                }

                override fun onFinish() {
                    super.onFinish()
                    view.hideDialogLoading()
                }

                override fun onSuccess(response: ArrayList<TaskDetailEntity>?) {
                    // The list is passed on as received, null included, so the view decides how to
                    // handle an empty or missing result.
                    view.onTaskChildByProjectIDPermission(response)
                }

                override fun onFail(error: String?) {
                }

            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getTaskSearchByProjectIDPermission(body: BaseParams?) {
        try {
            // There are no onStart or onFinish overrides here, so search requests run without
            // showing the loading dialog.
            model?.async(this, apiService.getTaskSearchByProjectIDPermission(body), object :
                ICallbackResponse<ArrayList<TaskDetailEntity>?> {
                override fun onSuccess(response: ArrayList<TaskDetailEntity>?) {
                    view.onSuccessTaskSearchByProjectIDPermission(response)
                }

                override fun onFail(error: String?) {
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun createModel(): BaseModel {
        return BaseModel()
    }
}
