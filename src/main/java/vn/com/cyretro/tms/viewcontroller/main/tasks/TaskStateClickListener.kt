/*
 * Singleton callback for the state filter sheet. It stores the picked state in preferences, using
 * 1 when null arrives, then posts a TaskFilterByStateEvents that carries no value, so the state
 * travels only through that preference.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks

import de.greenrobot.event.EventBus

import vn.com.cyretro.tms.eventbus.TaskFilterByStateEvents
import vn.com.cyretro.tms.utils.AppPreferences

object TaskStateClickListener : (Int?) -> Unit {
    private fun onTaskStateSelected(integer: Int?) {
        AppPreferences.setInt("CACHE_FILTER_BY_TASK_STATE", integer ?: 1)
        EventBus.getDefault().post(TaskFilterByStateEvents())
    }

    override fun invoke(state: Int?) {
        onTaskStateSelected(state)
    }
}
