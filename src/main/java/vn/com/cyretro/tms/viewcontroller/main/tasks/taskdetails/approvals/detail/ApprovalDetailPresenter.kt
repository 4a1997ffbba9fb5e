/*
 * Drives an approval detail screen: it loads a task and its approvals over the network, then lets
 * the user approve or reject, revoke, or unauthorize an approval, and reports each outcome to the
 * view. Set taskDetail with setTaskDetail before calling getTaskDetail or getApprovalList, because
 * both requests use its taskID. A successful getTaskDetail sets taskApproval and then calls
 * getApprovalDetail, which replaces taskApproval with the server's copy. getApprovalLog,
 * revokeApproval and updateUserApproval all read that field. Every request runs through
 * model.async with a callback, and several of those callbacks show the loading dialog in onStart
 * and hide it in onFinish.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.detail

import android.util.Base64
import io.reactivex.disposables.CompositeDisposable
import java.util.ArrayList
import org.joda.time.DateTime
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.business.GetTaskDetailUseCase
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.forwardapproval.UnForwardApprovalParam
import vn.com.cyretro.tms.entity.tasks.TaskApproval
import vn.com.cyretro.tms.entity.tasks.TaskApprovalLogParam
import vn.com.cyretro.tms.entity.tasks.TaskApprovalUser
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailResponse
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.utils.DateTimeUtils

class ApprovalDetailPresenter(view: IApprovalDetailView, disposable: CompositeDisposable) : BasePresenter<IApprovalDetailView, ApprovalDetailModel>(view, disposable), IApprovalDetailPresenter {
    /**
     * Holds the task whose taskID keys the getTaskDetail and getApprovalList requests; if it was
     * never set, those requests send a null id.
     */
    private var taskDetail: TaskDetailEntity? = null
    /**
     * Holds the approval the screen acts on: first the initial entry of the task detail's approval
     * list, then the result of getApprovalDetail, which may be null.
     */
    var taskApproval: TaskApproval? = null
    var approvals: ArrayList<TaskApproval>? = ArrayList()

    /**
     * Holds the log actions of all approvals in one flat list, rebuilt from empty on each
     * successful getTaskDetail or getApprovalList.
     */
    var logAction: ArrayList<TaskApprovalUser>? = null


    override fun createModel(): ApprovalDetailModel {
        return ApprovalDetailModel()
    }

    override fun getTaskDetail() {
        model?.async(
            this,
            GetTaskDetailUseCase.getTaskDetail(taskDetail?.taskID),
            object : ICallbackResponse<TaskDetailResponse> {
                override fun onStart() {
                    view.showDialogLoading()
                }

                override fun onSuccess(response: TaskDetailResponse?) {
                    // A response without taskData is shown as a deleted task rather than as a
                    // service error.
                    if (response != null && response.taskData != null) {
                        response.let {
                            it.taskData?.let {
                                // Copies the response-level approval state and the serialized
                                // child tasks onto the entity before it is stored, so the view can
                                // read them from taskDetail.
                                it.isApprovalFinish = response.isApprovalFinish
                                it.taskApprovalStatus = response.taskApprovalStatus
                                it.taskChilds = MISACommon.convertObjectToJson(response.taskChilds)
                                taskApproval = response.approval?.firstOrNull()

                                // Appends each approval's log actions in response order; for
                                // example, approvals with 2 and 3 entries give a 5-item list.
                                logAction = arrayListOf()
                                response.approval?.forEach { approval ->
                                    approval.logAction?.let { it1 -> logAction?.addAll(it1) }
                                }

                                // The entity and the approval list are stored before the view is
                                // notified, and getApprovalDetail runs last because it needs the
                                // taskApproval id set above.
                                setTaskDetail(it)
                                approvals = response.approval
                                view.onSuccessTaskDetail()
                                getApprovalDetail()
                            }
                        }
                    } else {
                        view.showToastError(mContext.getString(R.string.task_deleted))
                    }
                }

                override fun onFail(error: String?) {
                    view.showToastError(mContext.getString(R.string.ServiceError))
                    view.hideDialogLoading()
                }

                override fun onFinish() {
                    view.hideDialogLoading()
                }
            })
    }

    override fun getApprovalDetail() {
        model?.async(this, apiService.getDetailApproval(taskApproval?.taskApprovalID),
            object : ICallbackResponse<TaskApproval?> {
                override fun onStart() {
                    view.showDialogLoading()
                }

                override fun onSuccess(response: TaskApproval?) {
                    // Overwrites taskApproval even when the response is null, so later actions
                    // would then send null ids.
                    taskApproval = response
                    view.getDetailSuccess()
                }

                override fun onFail(error: String?) {
                    view.showToastError(mContext.getString(R.string.ServiceError))
                }

                override fun onFinish() {

                    view.hideDialogLoading()
                }
            })
    }

    override fun getApprovalList() {
        try {
            model?.async(
                this,
                apiService.getListApproval(taskDetail?.taskID),
                object : ICallbackResponse<ArrayList<TaskApproval>> {
                    override fun onStart() {

                    }

                    override fun onSuccess(response: ArrayList<TaskApproval>?) {
                        logAction = arrayListOf()
                        // Only the last approval keeps the "create" entry on its final log action
                        response?.forEachIndexed { index, taskApproval ->
                            if (index == response.size - 1) {
                                taskApproval?.addCreate = true
                            }
                            taskApproval?.logAction?.let { logAction?.addAll(it) }
                            // With 3 approvals, the last log action at indexes 0 and 1 has
                            // isCreate cleared. Those objects are the same ones already added to
                            // logAction, so the change shows there too.
                            if (index != response.size - 1) {
                                taskApproval?.logAction?.lastOrNull()?.isCreate = (false)
                            }

                        }
                        // The raw response, possibly null, goes to the view with the flags set
                        // above.
                        view.getListSuccess(response)
                    }

                    override fun onFail(error: String?) {
                        view.showToastError(mContext.getString(R.string.ServiceError))
                    }

                    override fun onFinish() {

                    }
                })
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * pIndex selects the page, and each page holds PAGE_SIZE (20) entries. A null taskApprovalID
     * is interpolated as the text "null" in the filter.
     */
    override fun getApprovalLog(pIndex: Int) {
        // The filter is a Base64-encoded JSON condition on TaskApprovalID
        val objWhere =
            "[[\"TaskApprovalID\",\"=\",\"${taskApproval?.taskApprovalID}\"]]".toByteArray(Charsets.UTF_8)
        val params = TaskApprovalLogParam().apply {
            pageSize = ApprovalDetailPresenter.PAGE_SIZE
            pageIndex = pIndex
            sort = ""
            customFilter = ""
            filter = Base64.encodeToString(objWhere, Base64.DEFAULT)
        }

        // Both callbacks are empty, so the log response is not used here and failures show
        // nothing.
        model?.async(
            this, apiService.getTaskApprovalLog(params),
            object : ICallbackResponse<Any?> {
                override fun onSuccess(response: Any?) {
                }

                override fun onFail(error: String?) {
                }
            })

    }

    /**
     * Sends both ids from the current taskApproval, so this depends on getApprovalDetail having
     * filled it.
     */
    override fun revokeApproval() {
        model?.async(
            this, apiService.revokeApproval(
                taskApproval?.taskApprovalID,
                taskApproval?.taskID
            ), object : ICallbackResponse<Any?> {
                override fun onSuccess(response: Any?) {
                    view.revokeSuccess()
                }

                override fun onFail(error: String?) {
                    view.showToastError(mContext.getString(R.string.ServiceError))
                }

                override fun onError(e: Throwable) {
                    view.showToastError(mContext.getString(R.string.ServiceError))
                }

                override fun onStart() {
                    view.showDialogLoading()
                }

                override fun onFinish() {
                    view.hideDialogLoading()
                }
            })
    }

    override fun unAuthorizedApproval(param: UnForwardApprovalParam?) {
        try {
            model?.async(
                this,
                apiService.unAuthorizedApproval(param),
                object : ICallbackResponse<Any?> {
                    override fun onStart() {
                        view.showDialogLoading()
                        super.onStart()
                    }

                    override fun onSuccess(response: Any?) {
                        // The view is told of success only when the response is non-null.
                        response?.apply {
                            view.hideDiaLogDone()
                            view.unAuthorizedApprovalSuccess()
                        }
                    }

                    override fun onFail(error: String?) {
                        view.hideDiaLogDone()
                    }
                })
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Finds the current cached user's entry in taskApproval and builds a copy with state 2, the
     * comment, the current time, and status 1 for approve or 2 for reject. If no entry matches, no
     * request is sent.
     */
    override fun updateUserApproval(approval: Boolean, comment: String) {
        val userInfo = MISACommon.getCacheUser()
        val user = taskApproval?.detailTaskApprovalUsers?.firstOrNull { it?.userID == userInfo.userID }
            ?.copy(
                state = 2,
                comment = comment,
                dateTimeApproved = DateTimeUtils.convertDateToString(
                    DateTime.now().toDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                ),
                status = if (approval) 1 else 2
            )
        if (user != null) {
            model?.async(
                this,
                apiService.updateUserApproval(user),
                object : ICallbackResponse<Any?> {
                    override fun onSuccess(response: Any?) {
                        // The in-memory entry changes only after the server accepts the update, so
                        // a failure leaves it unchanged. Its dateTimeApproved is not set locally.
                        taskApproval?.detailTaskApprovalUsers?.firstOrNull { it?.userID == userInfo.userID }
                            ?.apply {
                                state = 2
                                this.comment = comment
                                status =
                                    if (approval) 1 else 2
                            }
                        view.onApprovalSuccess()
                    }

                    override fun onFail(error: String?) {
                        view.showToastError(mContext.getString(R.string.ServiceError))
                    }
                }
            )

        }
    }

    companion object {
        /**
         * Page size sent by getApprovalLog.
         */
        const val PAGE_SIZE = 20
    }

    /**
     * Must run before getTaskDetail or getApprovalList, which read taskID from this value.
     */
    fun setTaskDetail(taskDetail: TaskDetailEntity?) {
        this.taskDetail = taskDetail
    }

    /**
     * Returns the stored entity, which is null until setTaskDetail or a successful getTaskDetail
     * has run.
     */
    fun getTaskDetail_2(): TaskDetailEntity? = this.taskDetail

}
