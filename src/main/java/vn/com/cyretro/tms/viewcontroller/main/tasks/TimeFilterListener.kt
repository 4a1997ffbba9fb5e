/*
 * Applies a time filter chosen in BottomSheetFilterTaskv2. The param becomes the fragment's
 * filterEntity and is saved as Gson JSON under the key that getCacheTaskGetParam reads at startup,
 * so it survives a restart. It is then posted as a TaskFilterEvent.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks

import com.google.gson.Gson

import de.greenrobot.event.EventBus

import vn.com.cyretro.tms.entity.tasks.TaskGetParam
import vn.com.cyretro.tms.eventbus.TaskFilterEvent
import vn.com.cyretro.tms.utils.AppPreferences

class TimeFilterListener(private val fragment: TaskFragment) : (TaskGetParam?) -> Unit {
    private fun applyFilter(param: TaskGetParam?) {
        fragment.filterEntity = param
        AppPreferences.setString(fragment.CACHE_TASK_GET_PARAM, Gson().toJson(fragment.filterEntity))
        EventBus.getDefault().post(TaskFilterEvent(param))
    }

    override fun invoke(param: TaskGetParam?) {
        applyFilter(param)
    }
}
