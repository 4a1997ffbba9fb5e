/*
 * Decides how completing the task proceeds. A task that is already done is left as is. A task that
 * must not be edited once done first gets a confirmation dialog. Any other task is completed
 * directly. Accepting the dialog runs DoneTaskAction, which calls the same doneTask.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.customview.dialog.DialogConfimrMessage
import vn.com.cyretro.tms.entity.enums.TaskStatusEnum

internal class ConfirmCompleteTaskAction(private val fragment: TaskDetailFragment) : () -> Unit {
    fun execute() {
        if (fragment.mPresenter!!.taskDetail?.statusEnum == TaskStatusEnum.DONE) return
        // Any of true, 1.0 or 1 counts as set. A null task, or any other flag value, takes the
        // direct doneTask path.
        if (fragment.mPresenter!!.taskDetail?.isNotAllowEditTaskDone == true ||
            fragment.mPresenter!!.taskDetail?.isNotAllowEditTaskDone == 1.0 ||
            fragment.mPresenter!!.taskDetail?.isNotAllowEditTaskDone == 1
        ) {
            val officeAnnouncementConfirmFragment = DialogConfimrMessage.newInstance(
                fragment.getString(R.string.complete_the_task),
                fragment.getString(R.string.description_complete_the_task),
                fragment.getString(R.string.finish),
                fragment.getString(R.string.cancel_button),
                acceptConsumer = DoneTaskAction(fragment),
                colorTextAccept = R.drawable.bg_accept_blue_selector
            )
            officeAnnouncementConfirmFragment.show(fragment.parentFragmentManager)
        } else {
            fragment.doneTask()
        }
    }

    override fun invoke() = execute()
}
