package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

/**
 * Lớp dùng làm callback khi yêu cầu thay đổi thông tin của nhảy sang màn chi tiết công việc
 */
class TaskDetailRefreshCallback(
    private val fragment: TaskDetailFragment,
) : ((Boolean) -> Unit) {
    override fun invoke(isNeedReload: Boolean) {
        // Reloads the task detail when the fragment has recorded a change or the caller asks for
        // it.
        if (fragment.isChange || isNeedReload) {
            fragment.mPresenter.getTaskDetail(fragment.taskID, false, false)
        }
    }
}
