package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import java.util.TimerTask

/**
 * TimerTask that updates the checklist sort order and sends the checklist to the server.
 */
class ChecklistUpdateTask(private val f: TaskDetailFragment) : TimerTask() {
    /**
     * Runs on the Timer's own thread; sort order is renewed before sending.
     */
    override fun run() {
        f.updateSortOrderCheckList()
        f.updateCheckListToServer()
    }
}
