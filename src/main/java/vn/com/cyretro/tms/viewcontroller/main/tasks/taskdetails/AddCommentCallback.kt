/*
 * Handles the server reply to saving a task comment: a failure shows a service-error toast, and a
 * success hands the activity-log entry to the view and then runs the NPS check.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.entity.tasks.CommentEntity
import vn.com.cyretro.tms.entity.tasks.TaskActivityLogEntity
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class AddCommentCallback(val comment: CommentEntity?,
                         private val logEntity: TaskActivityLogEntity?,
                         private val presenter: TaskDetailPresenter) : ICallbackResponse<CommentEntity> {
    override fun onFail(error: String?) {
        presenter.view.showToastError(presenter.mContext.getString(R.string.ServiceError))
    }

    override fun onSuccess(response: CommentEntity?) {
        // Only for state 1 does the log entry take the comment ID and time that the server
        // assigned; in every other state it is passed on as built.
        if (comment?.state == 1) {
            logEntity?.taskCommentID = response?.taskCommentID
            logEntity?.logTime = response?.commentTime
        }
        presenter.view.onSuccessSaveComment(logEntity)
        presenter.view.checkShowNPS()
    }
}
