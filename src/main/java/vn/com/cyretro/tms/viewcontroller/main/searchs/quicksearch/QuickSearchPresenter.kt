/*
 * Runs the three server requests behind the quick-search screen: a full search, a change of a
 * task's assignee, and an update to a task's involved people. Each request goes to the model's
 * async helper with a callback that reports back to the view. Every call is wrapped in try/catch,
 * so an exception thrown while building or starting it goes to MISACommon.handleException. Every
 * onFail shows the ServiceError toast, and every onFinish hides the loading dialog.
 */
package vn.com.cyretro.tms.viewcontroller.main.searchs.quicksearch

import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.search.SearchParam
import vn.com.cyretro.tms.entity.search.SearchResponse
import vn.com.cyretro.tms.entity.tasks.PeopleInvolvedBody
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class QuickSearchPresenter(view: IQuickSearchView, disposable: CompositeDisposable) :
    BasePresenter<IQuickSearchView, QuickSearchModel>(view, disposable),
    IQuickSearchPresenter {
    override fun createModel(): QuickSearchModel {
        return QuickSearchModel()
    }

    /**
     * isShowLoading only decides whether onStart shows the dialog; onFinish hides it either way.
     */
    override fun getFullSearchData(query: String, isShowLoading: Boolean) {
        try {
            model?.async(
                this,
                apiService.getFullSearchData(SearchParam(query)),
                object : ICallbackResponse<SearchResponse?> {
                    override fun onStart() {
                        super.onStart()
                        if (isShowLoading) {
                            view.showDialogLoading()
                        }
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view.hideDialogLoading()
                    }

                    override fun onSuccess(response: SearchResponse?) {
                        // The emptiness check below reads the lists after setUpItem has run on the
                        // response.
                        response?.setUpItem()
                        // A null response makes all three checks true, because the safe calls
                        // yield null, so it takes the no-data branch. For example, tasks empty,
                        // tags null and implementers holding one entry still reach getDataSuccess.
                        if ((response?.listTaskPreView.isNullOrEmpty()
                                    && response?.listTagPreView.isNullOrEmpty()
                                    && response?.listImplementerPreView.isNullOrEmpty())
                        ) {
                            view.setViewNoData()
                            return
                        }
                        if (response != null) {
                            view.getDataSuccess(response)
                        }
                    }

                    override fun onFail(error: String?) {
                        // The error text passed in is not shown; the toast is always the generic
                        // ServiceError string.
                        view.showToastError(mContext.getString(R.string.ServiceError))
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Sends a new TaskDetailEntity carrying only the task id and assignee fields, with a null
     * email replaced by an empty string.
     */
    override fun taskAssignee(body: TaskDetailEntity?) {
        try {
            model?.async(
                this,
                apiService.taskAssignee(
                    TaskDetailEntity(
                        taskID = body?.taskID,
                        assigneeID = body?.assigneeID,
                        assigneeName = body?.assigneeName,
                        assigneeEmail = body?.assigneeEmail ?: ""
                    )
                ),
                object : ICallbackResponse<Any?> {
                    override fun onSuccess(response: Any?) {

                    }

                    override fun onFail(error: String?) {
                        view.showToastError(mContext.getString(R.string.ServiceError))
                    }

                    override fun onFinish() {

                        view.hideDialogLoading()
                    }

                    // Thrown errors get the same dialog hiding and toast as onFail.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        view.hideDialogLoading()
                        view.showToastError(mContext.getString(R.string.ServiceError))
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Returns without sending anything when the permission check fails or there are no
     * involved-people params. If the permission check passes, a null body still returns here,
     * since its params read as null.
     */
    override fun updateRelatePeople(body: TaskDetailEntity?) {
        try {
            if (!MISACommon.hasTaskPermissionV2(
                    body, TaskPermissionEnum.EditPeopleInvolved, mContext
                ) || body?.peopleInvolvedParams.isNullOrEmpty()
            ) {
                return
            }
            model?.async(
                this,
                apiService.setTaskPeopleInvolved(PeopleInvolvedBody(body?.peopleInvolvedParams)),
                object : ICallbackResponse<Any?> {
                    override fun onSuccess(response: Any?) {

                    }

                    override fun onFail(error: String?) {

                        view.showToastError(mContext.getString(R.string.ServiceError))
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
}
