/*
 * Loads tasks for the search result screen and updates a task's involved people through the API
 * service. Each of the three calls goes through the model's async helper with an inline callback.
 * Both task lookups hand their list to the view's getTaskSuccess and turn the shimmer off in
 * onFinish. The people update posts a TaskDetailUpdateEvent on the default EventBus on success,
 * shows a service-error toast on failure, and hides the loading dialog in onFinish.
 */
package vn.com.cyretro.tms.viewcontroller.main.searchs.searchresult

import de.greenrobot.event.EventBus
import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.search.SearchParam
import vn.com.cyretro.tms.entity.tasks.PeopleInvolvedBody
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.eventbus.TaskDetailUpdateEvent
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class SearchResultPresenter constructor(
    view: ISearchResultContract.ISearchResultView,
    disposable: CompositeDisposable
) :
    BasePresenter<ISearchResultContract.ISearchResultView, BaseModel>(view, disposable),
    ISearchResultContract.ISearchResultPresenter {

    /**
     * Supplies the plain BaseModel whose async helper runs every request in this presenter.
     */
    override fun createModel(): BaseModel {
        return BaseModel()
    }

    /**
     * Lay cong viec lien quan
     */
    override fun getTaskByAssignID(assignID: String) {
        try {
            model?.async(
                this,
                apiService.getTaskByAssignID(SearchParam(assignID = assignID)),
                object : ICallbackResponse<List<List<TaskDetailEntity>>> {

                    // The reply is a list of groups, and all groups are merged in order: [[a, b],
                    // [c]] gives [a, b, c]. A null or empty reply sends nothing to the view.
                    override fun onSuccess(response: List<List<TaskDetailEntity>>?) {
                        response?.let {
                            if (it.isNotEmpty()) {
                                var listData = mutableListOf<TaskDetailEntity>()
                                for (task in it) {
                                    listData.addAll(task)
                                }
                                view.getTaskSuccess(listData)
                            }
                        }
                    }

                    override fun onFail(error: String?) {

                    }

                    // The shimmer is cleared here rather than in onSuccess, so a success that
                    // sends no list, such as an empty reply, still stops it.
                    override fun onFinish() {
                        super.onFinish()
                        view.setShimmerLoading(false)
                    }
                }
            )

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getTaskByTagID(tagID: String) {
        try {
            model?.async(
                this,
                apiService.getTaskByTagID(SearchParam(tagID = tagID)),
                object : ICallbackResponse<List<List<TaskDetailEntity>>> {

                    override fun onSuccess(response: List<List<TaskDetailEntity>>?) {
                        response?.let {
                            if (it.isNotEmpty()) {
                                var listData = mutableListOf<TaskDetailEntity>()
                                // Only the first group of the reply is shown, and later groups are
                                // ignored: [[a, b], [c]] shows [a, b].
                                view.getTaskSuccess(it[0])
                            }
                        }
                    }

                    override fun onFail(error: String?) {

                    }

                    override fun onFinish() {
                        super.onFinish()
                        view.setShimmerLoading(false)
                    }

                }
            )

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }


    /**
     * Cap nhat nguoi lien quan
     */
    override fun updateRelatePeople(body: TaskDetailEntity?) {
        try {
            // isNullOrEmpty is true for a null body and for a null or empty list. The request is
            // therefore sent only when at least one involved person is present, and body is known
            // to be non-null when the !! below runs.
            if (body?.peopleInvolvedParams.isNullOrEmpty().not()) {
                model?.async(
                    this,
                    apiService.setTaskPeopleInvolved(PeopleInvolvedBody(peopleInvolvedParams = body!!.peopleInvolvedParams)),
                    object : ICallbackResponse<Any> {

                        override fun onSuccess(response: Any?) {
                            // The response body is not read. Posting the event lets EventBus
                            // subscribers learn that task details changed.
                            EventBus.getDefault().post(TaskDetailUpdateEvent())
                        }

                        override fun onFail(error: String?) {
                            // The server's error text is ignored, and the fixed ServiceError
                            // string is shown instead.
                            view.showToastError(mContext.getString(R.string.ServiceError))
                        }

                        override fun onFinish() {
                            super.onFinish()
                            // The loading dialog is closed only here, not in onSuccess or onFail.
                            view.hideDialogLoading()
                        }
                    }
                )
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }
}
