/*
 * Decides how a project and kanban change starts. Under an automation lock it calls
 * MISACommon.checkAutomationLock with the presenter's lock and detail data. Otherwise it runs the
 * EditProjectTask permission check.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum

internal class CheckProjectPermissionAction(private val fragment: TaskDetailFragment) :
    Function0<Unit> {
    override fun invoke() {
        fragment.apply {
            if (fragment.isAutomationLock) {
                // The chooser opens directly only when the lock check returns true; a false result
                // ends the action.
                if (MISACommon.checkAutomationLock(
                        context,
                        fragment.mPresenter.automationLockEntity,
                        fragment.mPresenter.responseDataDetail,
                        true
                    )
                ) {
                    fragment.chooseProjectAndKanban()
                }
            } else
                checkPermissionTask(
                    TaskPermissionEnum.EditProjectTask,
                    consumer = ChooseProjectAndKanbanAction(fragment)
                )
        }
    }
}
