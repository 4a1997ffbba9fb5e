/*
 * Acts on a Boolean view permission: true opens TaskDetailFragment, false or null shows a
 * no-permission toast, and both onFail overloads do nothing.
 */
package vn.com.cyretro.tms.model

import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.activitites.BaseActivity
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.notification.ExtraData
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.TaskDetailFragment

class NavigateToTaskDetailCallback(
    private val activity: BaseActivity<*>,
    private val isClickChildTask: Boolean,
    private val taskID: Int?,
    private val type: String?,
    private val extraData: ExtraData?,
    private val callBack: (Boolean) -> Unit
) : ICallbackResponse<Boolean> {
    override fun onSuccess(response: Boolean?) {
        if (response == true) {
            // Inside an AloneFragmentActivity the fragment is added to the current activity, and
            // its callback forwards isChangeCustomFieldValue to callBack. Otherwise a new
            // AloneFragmentActivity starts with a bundle of taskID, type and the comment ID from
            // extraData, and that path uses neither isClickChildTask nor callBack.
            if (activity is AloneFragmentActivity) {
                activity.addFragment(TaskDetailFragment.newInstance(isClickChildTask, taskID!!, true, type, object : TaskDetailFragment.CallBackFragment{
                    override fun callBackFragment(isChangeCustomFieldValue: Boolean) {
                        callBack.invoke(isChangeCustomFieldValue)
                    }
                }))
            } else {
                AloneFragmentActivity.with(activity)
                    .parameters(
                        TaskDetailFragment.newBundle(
                            taskID,
                            type,
                            extraData?.taskCommentID
                        )
                    )
                    .start(TaskDetailFragment::class.java)
            }
        }else {
            MISACommon.showToastError(activity, activity.getString(R.string.not_permision_view_task))
        }
    }

    override fun onFail(error: Int) {

    }

    override fun onFail(error: String?) {

    }
}
