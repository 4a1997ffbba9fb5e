/*
 * Declares the callbacks a tasks-awaiting-approval screen receives for paged results, load-more
 * state, the total count, and the outcome of an approve or reject.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks

import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

interface ITaskView : IBaseView {
    fun stopLoadMoreTaskNeedToApprove()
    fun onLoadMoreTaskNeedToApproveError()
    fun onLoadMoreTaskNeedToApproveComplete()
    /**
     * TaskPresenter passes the whole accumulated list, with isLoadMore true for pages after the
     * first.
     */
    fun onGetTaskNeedToApproveSuccess(
            data: List<TaskDetailEntity>,
            isLoadMore: Boolean
    )

    fun onApprovalOrRejectSuccess(taskID: Int?)
    fun onApprovalOrRejectFailed()
    fun onGetTotalTaskNeedToApproveSuccess(totalCount : Int)
}
