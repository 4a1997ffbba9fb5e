/*
 * On success, posts a TaskDetailUpdateEvent on the default EventBus so that subscribers can
 * refresh. A failure posts nothing.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import de.greenrobot.event.EventBus
import vn.com.cyretro.tms.eventbus.TaskDetailUpdateEvent
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class UpdateAssigneeCallback : ICallbackResponse<Any> {
    override fun onFail(error: String?) {

    }

    override fun onSuccess(response: Any?) {
        EventBus.getDefault().post(TaskDetailUpdateEvent())
    }

}
