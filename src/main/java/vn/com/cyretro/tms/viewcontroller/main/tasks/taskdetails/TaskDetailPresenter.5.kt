package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import android.util.Base64
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.base.entity.BaseListResponse
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskActivityLogEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TokenDownloadPublicMultipleParam
import vn.com.cyretro.tms.entity.tasks.TokenDownloadPublicMultipleResponse
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.service.ServiceRetrofit

class TaskDetailPresenter : BasePresenter<ITaskDetailView, TaskDetailModel>(), ITaskDetailPresenter {
    private var taskDetail: TaskDetailEntity? = null

    /**
     * Mục đích: lấy list log task
     */
    override fun getTaskLogByTaskID(body: BaseParams) {
        // This catches only exceptions thrown while starting the call, not failures reported later
        // by the request.
        try {
            (getModel())?.async(this, getApiService().getTaskLogByTaskID(body), object : ICallbackResponse<BaseListResponse<TaskActivityLogEntity>> {
                override fun onSuccess(response: BaseListResponse<TaskActivityLogEntity>?) {
                    view.getLogTaskSuccess(response?.pageData)
                }

                override fun onFail(error: String?) {
                    view.showToastError(error)
                    view.onErrorLoadActivity()
                }

                override fun onFinish() {
                    super.onFinish()
                    // This also runs after a successful load, so the view's onErrorLoadActivity
                    // must cope with being called after data arrived.
                    view.onErrorLoadActivity()
                }
            })
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Mục đích: get token call api download 1 file
     */
    override fun getToken(
        param: TokenDownloadPublicMultipleParam,
        consumer: (TokenDownloadPublicMultipleResponse) -> Unit
    ) {
        (getModel())?.async(
            this,
            getApiService().getToken(arrayListOf(param)),
            object : ICallbackResponse<TokenDownloadPublicMultipleResponse> {
                override fun onSuccess(response: TokenDownloadPublicMultipleResponse?) {
                    // A null response is dropped and consumer is not called.
                    response?.let { consumer(it) }
                }

                override fun onFail(error: String?) {
                    view.showToastError(error)
                }
            }
        )
    }

    /**
     * get thong tin user
     */
    override fun getUserInfo() {
        try {
            ServiceRetrofit.newInstance().getUserInfo().observeOn(
                AndroidSchedulers.mainThread()
            ).subscribeOn(Schedulers.io()).subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: Any) {
                }

                // Failures are only passed to handleException; the view is never told.
                override fun onError(e: Throwable) {
                    MISACommon.handleException(e)
                }

                override fun onComplete() {
                }
            })
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Lay list user theo project
     */
    override fun getUserProject(consumer: (() -> Unit)?) {
        val userProjectParam = BaseParams()
        // The high limit is meant to fetch all members in one page; members past 10000 are not
        // loaded.
        userProjectParam.limit = 10000
        // If taskDetail is null here, the filter string carries the text "null" as the project ID,
        // so the task detail should be set before this runs.
        val filter = "[[\"ProjectID\",\"=\",\"${taskDetail?.projectID}\"]]"
        // The server expects the filter as Base64 of the JSON condition. DEFAULT appends line
        // breaks to the encoded text.
        userProjectParam.filter = Base64.encodeToString(filter.toByteArray(), Base64.DEFAULT)
        userProjectParam.fields = "W3sic2VsZWN0b3IiOiJGdWxsTmFtZSIsImRlc2MiOiJmYWxzZSJ9XQ=="
        (getModel())?.async(
            this,
            getApiService().getUserByProject(userProjectParam),
            object : ICallbackResponse<BaseListResponse<Member>> {
                override fun onSuccess(response: BaseListResponse<Member>?) {
                    // The member list is stored before the view is notified, so the view reads the
                    // new list.
                    setListMember(response?.pageData)
                    view.getUserProjectSuccess(consumer)
                }

                override fun onFail(error: String?) {
                    // The server's error text is replaced by a generic message.
                    view.showToastError(
                        mContext.getString(R.string.ServiceError)
                    )
                }

                override fun onFinish() {
                    view.hideDialogLoading()
                }

                override fun onStart() {
                    view.showDialogLoading()
                }
            })
    }
}
