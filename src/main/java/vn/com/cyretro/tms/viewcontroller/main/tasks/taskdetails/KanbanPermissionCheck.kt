/*
 * Opens project and kanban selection only after a gate passes. When the task is under automation
 * lock, checkAutomationLock decides. Otherwise the EditKanbanColumn permission check decides.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum

class KanbanPermissionCheck(private val f: TaskDetailFragment) : () -> Unit {
    override fun invoke() {
        // Under lock, the EditKanbanColumn permission is not consulted at all.
        if (f.isAutomationLock) {
            if (MISACommon.checkAutomationLock(
                    f.context,
                    f.mPresenter.automationLockEntity,
                    f.mPresenter.responseDataDetail,
                    true
                )
            ) {
                f.chooseProjectAndKanban()
            }
        } else {
            f.checkPermissionTask(TaskPermissionEnum.EditKanbanColumn) {
                f.chooseProjectAndKanban()
            }
        }
    }
}
