/*
 * Declares the presenter operations for a list of tasks awaiting approval: page loading, load-more
 * and retry, a total count, and submitting an approve or reject decision.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

interface ITaskPresenter : IBasePresenter {
    fun fetchNeedToApproveTask()
    fun loadMoreNeedToApproveTask()
    fun retryLoadMoreNeedToApproveTask()

    fun updateUserApproval(
            approval: Boolean,
            comment: String,
            taskDetail: TaskDetailEntity?
    )
    fun getTaskNeedToApproveTotalCount()
}
