/*
 * When invoked, schedules the presenter's updateRelatePeople for the stored task 500 ms later.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.calendar

import android.os.Handler
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

class RelatePeopleUpdateAction(
    private val fragment: CalendarFragment,
    private val entity: TaskDetailEntity
) : () -> Unit {
    fun scheduleRelatePeopleUpdate() {
        // Handler() binds to the calling thread's looper, so invoke must run on a thread that has
        // one.
        Handler().postDelayed({ updateRelatePeople2(fragment, entity) }, 500)
    }

    private fun updateRelatePeople2(fragment: CalendarFragment, entity: TaskDetailEntity) {
        fragment.mPresenter.updateRelatePeople(entity)
    }

    override fun invoke() {
        scheduleRelatePeopleUpdate()
    }
}
