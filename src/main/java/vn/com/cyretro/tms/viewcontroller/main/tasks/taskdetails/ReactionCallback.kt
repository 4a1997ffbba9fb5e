/*
 * Receives the activity-log list result of a request and takes no action on either success or
 * failure.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.entity.tasks.TaskActivityLogEntity
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class ReactionCallback :ICallbackResponse<ArrayList<TaskActivityLogEntity>>{
    override fun onFail(error: String?) {

    }

    override fun onSuccess(response: ArrayList<TaskActivityLogEntity>?) {

    }
}
