package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import android.os.Handler
import vn.com.cyretro.tms.entity.enums.TaskStatusEnum
import vn.com.cyretro.tms.entity.tasks.EIsApprovalFinish
import vn.com.cyretro.tms.entity.tasks.ETaskApprovalStatus
import vn.com.cyretro.tms.viewcontroller.main.dialogs.WorkProgressBottomSheet

/**
 * Opens the work progress bottom sheet and updates the task process when a different value is chosen.
 */
class WorkProgressOpener(private val f: TaskDetailFragment) : () -> Unit {

    /**
     * Runs the same flow each time the opener is invoked.
     */
    override fun invoke() {
        doShowWorkProgress()
    }

    private fun doShowWorkProgress() {
        with(f) {
            val dialogTask = WorkProgressBottomSheet()
            dialogTask.setCurrentProcess(mPresenter.taskDetail?.process)
                .setConsumer {
                    // Choosing the current process again changes nothing and sends no update.
                    if (it != mPresenter.taskDetail?.process) {
                        // Cập nhật các trường để phục vụ cho việc hiển thị ở view
                        if (mPresenter.taskDetail?.isApprovalFinish == EIsApprovalFinish.HAS_APPROVAL.code && mPresenter.taskDetail?.taskApprovalStatus != ETaskApprovalStatus.APPROVED.code) {
                            // A task awaiting an approval that is not yet approved stays NEW;
                            // every other change marks it DOING.
                            mPresenter.taskDetail?.statusEnum = TaskStatusEnum.NEW
                        } else
                            mPresenter.taskDetail?.statusEnum = TaskStatusEnum.DOING
                        mPresenter.taskDetail?.process = it

                        // Status and process are set first so the presenter receives the new
                        // values.
                        mPresenter.updateProcess(mPresenter.taskDetail)
                        // Hiển thị phê duyệt + time
                        setViewProcess()
                        setViewDueDate()
                        setViewApproval()
                    }
                    // Runs whether or not the process changed, 800 ms after the choice.
                    Handler().postDelayed(Runnable {
                        // Ẩn bàn phím sau khi đóng dialogTask
                        hideKeyboard()
                    }, 800)
                }
                .show(parentFragmentManager, null)
        }
    }
}
