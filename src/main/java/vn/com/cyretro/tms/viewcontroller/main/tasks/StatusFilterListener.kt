/*
 * Callback for the status sheet. It saves the picked EStatusTask on TaskFragment, where
 * FilterSelectListener reads it when reopening the sheet, then posts it on the default EventBus as
 * a TaskFilterStatusEvent.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks

import de.greenrobot.event.EventBus

import vn.com.cyretro.tms.eventbus.TaskFilterStatusEvent
import vn.com.cyretro.tms.viewcontroller.main.tasks.filters.EStatusTask

class StatusFilterListener(private val fragment: TaskFragment) : (EStatusTask) -> Unit {
    private fun onStatusSelected(status: EStatusTask) {
        fragment.eStatusTask = status
        EventBus.getDefault().post(
            TaskFilterStatusEvent(
                fragment.eStatusTask
            )
        )
    }

    override fun invoke(status: EStatusTask) {
        onStatusSelected(status)
    }
}
