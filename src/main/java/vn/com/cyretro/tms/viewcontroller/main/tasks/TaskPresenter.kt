/*
 * Drives the list of tasks awaiting approval: it pages through them, accumulating results, fetches
 * their total count, and submits an approve or reject decision. Each request goes through
 * model?.async with an apiService call, and its callback reports back to the ITaskView. The fetch,
 * load-more and retry paths share pageIndex, isLoading and needToApproveTasks.
 * fetchNeedToApproveTask resets to page 1, loadMoreNeedToApproveTask advances the page, and
 * retryLoadMoreNeedToApproveTask repeats the current page. While a page request is outstanding,
 * all three return early.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks

import io.reactivex.disposables.CompositeDisposable
import org.joda.time.DateTime
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.GetTaskNeedToApproveParam
import vn.com.cyretro.tms.entity.tasks.TaskApprovalUser
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.utils.DateTimeUtils

class TaskPresenter(view: ITaskView, disposable: CompositeDisposable) :
        BasePresenter<ITaskView, TaskModel>(view, disposable), ITaskPresenter {
    override fun createModel(): TaskModel {
        return TaskModel()
    }

    /**
     * Holds every page received since the last first-page load; the view is always handed this
     * whole list, not only the newest page.
     */
    private val needToApproveTasks = mutableListOf<TaskDetailEntity>()
    /**
     * One-based; page 1 means a fresh load that replaces the list.
     */
    private var pageIndex = 1
    private val pageSize = 10
    /**
     * Set while a page request is in flight, and cleared by its callbacks or by a thrown
     * exception.
     */
    private var isLoading = false

    /**
     * Requests the page at pageIndex, so callers must set pageIndex before calling.
     */
    private fun internalFetchNeedToApproveTask() {
        isLoading = true
        try {
            model?.async(
                    this,
                    apiService.getTaskNeedToApprovePaging(
                            GetTaskNeedToApproveParam(
                                    pageSize = pageSize,
                                    pageIndex = pageIndex
                            )
                    ),
                    object : ICallbackResponse<ArrayList<TaskDetailEntity>> {
                        override fun onSuccess(response: ArrayList<TaskDetailEntity>?) {
                            val mTasks = response ?: arrayListOf()
                            // A full page means more may follow. With pageSize 10, a page of 10
                            // keeps load-more enabled while a page of 7 stops it. A last page of
                            // exactly 10 leaves load-more enabled, and the next request then
                            // returns 0 items and stops it.
                            val haveMoreTaskToLoad = mTasks.size >= pageSize
                            val isGetFirstPage = pageIndex == 1
                            isLoading = false
                            // Clearing at response time keeps the old list until new data arrives;
                            // without the clear, reloading page 1 would append duplicates.
                            if (isGetFirstPage) {
                                needToApproveTasks.clear()
                            }
                            needToApproveTasks.addAll(mTasks)
                            view.onGetTaskNeedToApproveSuccess(
                                    needToApproveTasks,
                                    pageIndex > 1
                            )
                            if (haveMoreTaskToLoad) {
                               view.onLoadMoreTaskNeedToApproveComplete()
                            } else {
                                view.stopLoadMoreTaskNeedToApprove()
                            }
                        }

                        // The list and pageIndex are left as they were, so a retry asks for the
                        // same page again.
                        override fun onError(e: Throwable) {
                            view.onLoadMoreTaskNeedToApproveError()
                            isLoading = false
                        }

                        override fun onFail(error: String?) {
                            view.onLoadMoreTaskNeedToApproveError()
                            isLoading = false
                        }
                    }
            )

        } catch (e: Exception) {
            // Resetting here keeps a thrown exception from blocking every later fetch.
            isLoading = false
            MISACommon.handleException(e)
        }
    }

    /**
     * Also refreshes the total count, which is requested independently and is not guarded by
     * isLoading.
     */
    override fun fetchNeedToApproveTask() {
        if (isLoading) return
        pageIndex = 1
        getTaskNeedToApproveTotalCount()
        internalFetchNeedToApproveTask()
    }

    override  fun getTaskNeedToApproveTotalCount(){
        try {
            model?.async(
                    this,
                    apiService.getTaskNeedToApproveTotal(),
                    object : ICallbackResponse<Int> {
                        override fun onSuccess(response: Int?) {
                            // A null response yields 0.
                            val taskCount = response?.toString()?.toIntOrNull() ?: 0
                            view.onGetTotalTaskNeedToApproveSuccess(taskCount)
                        }

                        // The error and fail paths still report a count of 0, so the view receives
                        // a value either way.
                        override fun onError(e: Throwable) {
                            view.onGetTotalTaskNeedToApproveSuccess(0)
                            super.onError(e)
                        }

                        override fun onFail(error: String?) {
                            view.onGetTotalTaskNeedToApproveSuccess(0)
                        }

                    }
            )

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * If the new page fails, pageIndex stays advanced and a retry requests that same page.
     */
    override fun loadMoreNeedToApproveTask() {
        if (isLoading) return
        pageIndex += 1
        internalFetchNeedToApproveTask()
    }

    override fun retryLoadMoreNeedToApproveTask() {
        if (isLoading) return
        internalFetchNeedToApproveTask()
    }

    /**
     * Finds the current user among the task's approvers who have not yet approved, then sends a
     * copy of that entry carrying the decision and comment.
     */
    override fun updateUserApproval(approval: Boolean, comment: String, taskDetail: TaskDetailEntity?) {
        try {
            val currentUser = MISACommon.getCacheUser()
            // If taskDetail is null or the cached user is not in listNotApproveUser,
            // taskUserApproval is null, no request is sent, and the view receives no callback.
            val currentUserApprover = taskDetail?.listNotApproveUser?.firstOrNull { user ->
                user.userID == currentUser.userID
            }

            // status is 1 for approval and 2 for rejection; copy builds a new entry and leaves the
            // one in taskDetail unchanged.
            val taskUserApproval = currentUserApprover?.copy(
                    status = if (approval) 1 else 2,
                    state = 2,
                    comment = comment,
                    modifiedDate = DateTimeUtils.convertDateToString(
                            DateTime.now().toDate(),
                            "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                    )
            )

            if (taskUserApproval != null) {
                model?.async(
                        this,
                        apiService.updateUserApproval(taskUserApproval),
                        object : ICallbackResponse<Any?> {
                            override fun onStart() {
                                super.onStart()
                                view.showDialogLoading()
                            }

                            override fun onFinish() {
                                super.onFinish()
                                view.hideDialogLoading()
                            }

                            override fun onSuccess(response: Any?) {
                                // The task ID comes from taskDetail, since the response is not
                                // read.
                                view.onApprovalOrRejectSuccess(taskDetail?.taskID)
                                view.hideDiaLogDone()
                            }

                            override fun onFail(error: String?) {
                                view.onApprovalOrRejectFailed()
                                view.hideDialogLoading()
                            }

                        }
                )
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
}
