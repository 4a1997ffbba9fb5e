/*
 * Fetches task lists for the parent-task picker and hands them to the view. Each request method
 * passes its optional params to the matching apiService call, then runs it through the model's
 * async helper with a callback that forwards a successful list to the corresponding view method.
 * Only the unfiltered fetch shows and hides the loading dialog around the request.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.clone.selectparenttask

import io.reactivex.disposables.CompositeDisposable

import java.util.ArrayList

import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class SelectTaskParentPresenter :
    BasePresenter<ISelectTaskParentContact.ISelectTaskParentView, BaseModel>,
    ISelectTaskParentContact.ISelectTaskParentPresenter {

    constructor(
        view: ISelectTaskParentContact.ISelectTaskParentView,
        disposable: CompositeDisposable
    ) : super(view, disposable) {
    }

    override fun getGetTaskByProjectIDPermission(body: BaseParams?) {
        try {
            // If model is null the safe call skips the request, so the view never gets a callback.
            model?.async(this, apiService.getGetTaskByProjectIDPermission(body),
                object : ICallbackResponse<ArrayList<TaskDetailEntity>> {
                    override fun onSuccess(response: ArrayList<TaskDetailEntity>?) {
                        view.onSuccessTaskByProjectIDPermission(response)
                    }

                    // Failures are ignored here, so the view is not told when loading fails.
                    override fun onFail(error: String?) {
                    }

                    // super runs first so the base callback behaviour is kept before the dialog is
                    // shown; onFinish mirrors this to hide it.
                    override fun onStart() {
                        super.onStart()
                        view.showDialogLoading()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view.hideDialogLoading()
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getTaskSearchByProjectIDPermission(body: BaseParams?) {
        try {
            // Unlike the unfiltered fetch, this callback does not override onStart or onFinish, so
            // it does not show the loading dialog itself.
            model?.async(this, apiService.getTaskSearchByProjectIDPermission(body),
                object : ICallbackResponse<ArrayList<TaskDetailEntity>> {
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


    /**
     * Gives the base presenter a plain BaseModel, which supplies the async helper both requests
     * use.
     */
    override fun createModel(): BaseModel {
        return BaseModel()
    }
}
