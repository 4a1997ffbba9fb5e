/*
 * Handles the server reply to deleting a task comment, showing a service-error toast on failure
 * and notifying the view on success.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.entity.tasks.TaskActivityLogEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class DeleteCommentCallback(private val log: TaskActivityLogEntity?,
                            private val presenter: TaskDetailPresenter) : ICallbackResponse<Any> {
    override fun onSuccess(response: Any?) {
        // Only a deleted entry that had attachments updates the task, sending an empty JSON array
        // as its new attachments value before the view is told.
        if (!log?.attachments.isNullOrEmpty()) {
            // Clear the task's attachment list
            presenter.updateField(
                presenter.taskDetail, TaskDetailEntity(attachments = "[]")
            )
        }
        presenter.view.onSuccessDeleteComment()
    }

    override fun onFail(error: String?) {
        presenter.view.showToastError(presenter.mContext.getString(R.string.ServiceError))
    }
}
