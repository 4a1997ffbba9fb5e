/*
 * Stores a new due-date range on a task and pushes it to the server. The task and the list are
 * updated first, so the screen shows the new range before the request returns. A failure only
 * shows an error toast, and a success does nothing further.
 */
package vn.com.cyretro.tms.viewcontroller.main.searchs.quicksearch

import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.RangeDateTimeEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class DueDateAction(private val taskDetail: TaskDetailEntity, private val rangeDateTime: RangeDateTimeEntity?, private val fragment: QuickSearchFragment): (Boolean) -> Unit {
    override fun invoke(update: Boolean) {
        onDueDateChanged(update)
    }

    private fun onDueDateChanged(update: Boolean) {
        taskDetail.timeRange = rangeDateTime
        fragment.taskAdapter.notifyDataSetChanged()
        TaskBusiness.updateDueDate(taskDetail, rangeDateTime, object : ICallbackResponse<Any?> {
            override fun onFail(message: String?) {
                if (message != null) {
                    MISACommon.showToastError(fragment.mActivity, message)
                }
            }

            // Resolves the message id through the fragment, which must still be attached to a
            // context for getString to work.
            override fun onFail(messageId: Int) {
                val message = fragment.getString(messageId)
                MISACommon.showToastError(fragment.mActivity, message)
            }

            override fun onSuccess(data: Any?) {

            }
        })
    }
}
