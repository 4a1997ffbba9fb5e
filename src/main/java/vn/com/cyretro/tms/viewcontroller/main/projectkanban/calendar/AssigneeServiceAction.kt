/*
 * A no-argument function object that, when invoked, hands its stored task to the calendar
 * fragment's callServiceAssginee.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.calendar

import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

class AssigneeServiceAction(
    private val fragment: CalendarFragment,
    private val entity: TaskDetailEntity
) : () -> Unit {
    fun callAssigneeService() {
        fragment.callServiceAssginee(entity)
    }

    override fun invoke() {
        callAssigneeService()
    }
}
