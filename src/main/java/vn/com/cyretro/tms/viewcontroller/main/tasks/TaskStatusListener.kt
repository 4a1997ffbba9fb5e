/*
 * Callback for the task-status sheet. It stores the picked ETaskStatus on TaskFragment, which
 * passes it back into BottomSheetTaskStatus next time, and posts it as a TaskStatusEvent on the
 * default EventBus.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks

import de.greenrobot.event.EventBus

import vn.com.cyretro.tms.eventbus.TaskStatusEvent
import vn.com.cyretro.tms.viewcontroller.main.tasks.filters.ETaskStatus

class TaskStatusListener(private val fragment: TaskFragment) : (ETaskStatus) -> Unit {
    private fun onTaskStatusSelected(status: ETaskStatus) {
        fragment.eTaskStatus = status
        EventBus.getDefault().post(
            TaskStatusEvent(
                fragment.eTaskStatus
            )
        )
    }

    override fun invoke(status: ETaskStatus) {
        onTaskStatusSelected(status)
    }
}
