package vn.com.cyretro.tms.model

import android.app.Activity
import android.content.Intent
import de.greenrobot.event.EventBus
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseEmptyPresenter
import vn.com.cyretro.tms.base.activitites.BaseActivity
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.eventbus.TaskDetailUpdateEvent
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.TaskDetailFragment

/**
 * Screen of its own for one task's detail. When the detail reports changed custom field values on
 * closing, the lists that show the task are told to refresh (if the caller asked for it).
 */
class ActivityDetailWrapper2Activity : BaseActivity<BaseEmptyPresenter>(), TaskDetailFragment.CallBackFragment {

    private var isNotifyChange = false

    override fun getLayoutId(): Int {
        return R.layout.activity_detail_wrapper2
    }

    override fun getPresenter(): BaseEmptyPresenter {
        return BaseEmptyPresenter(this, compositeDisposable)
    }

    override fun initView() {
        try {
            isNotifyChange = intent.getBooleanExtra(EXTRA_NOTIFY_CHANGE, false)
            // After a recreation the fragment manager has restored the detail already.
            if (supportFragmentManager.findFragmentById(R.id.frmContainer) != null) return
            val taskID = intent.getIntExtra(EXTRA_TASK_ID, -1)
            val type = intent.getStringExtra(EXTRA_TYPE)
            val extraData = intent.getStringExtra(EXTRA_DATA)?.let {
                MISACommon.convertJsonToObject(it, vn.com.cyretro.tms.entity.notification.ExtraData::class.java)
            }
            val fragment = TaskDetailFragment.newInstance(
                isClickChildTask = intent.getBooleanExtra(EXTRA_CLICK_CHILD_TASK, false),
                taskId = taskID,
                typeActionNoti = type,
                callBackFragment = this
            )
            fragment.arguments = TaskDetailFragment.newBundle(taskID, type, extraData?.taskCommentID)
            supportFragmentManager.beginTransaction()
                .add(R.id.frmContainer, fragment, TaskDetailFragment::class.java.simpleName)
                .commit()
        } catch (e: Exception) {
            MISACommon.handleException(e)
            finish()
        }
    }

    override fun callBackFragment(isChangeCustomFieldValue: Boolean) {
        if (isNotifyChange && isChangeCustomFieldValue) {
            EventBus.getDefault().post(TaskDetailUpdateEvent())
        }
    }

    companion object {
        private const val EXTRA_TASK_ID = "DETAIL_WRAPPER_TASK_ID"
        private const val EXTRA_TYPE = "DETAIL_WRAPPER_TYPE"
        private const val EXTRA_DATA = "DETAIL_WRAPPER_EXTRA_DATA"
        private const val EXTRA_NOTIFY_CHANGE = "DETAIL_WRAPPER_NOTIFY_CHANGE"
        private const val EXTRA_CLICK_CHILD_TASK = "DETAIL_WRAPPER_CLICK_CHILD_TASK"

        /**
         * Opens the detail of taskID. type and extraData come from a notification (action type and
         * the comment to show); isNotifyChange asks for a list refresh when custom fields changed.
         */
        fun newInstance(
            activity: Activity,
            taskID: Int?,
            type: String?,
            // Written in full: inside an activity the bare name is androidx's ComponentActivity.ExtraData.
            extraData: vn.com.cyretro.tms.entity.notification.ExtraData?,
            isNotifyChange: Boolean,
            isClickChildTask: Boolean = false
        ) {
            val intent = Intent(activity, ActivityDetailWrapper2Activity::class.java)
            intent.putExtra(EXTRA_TASK_ID, taskID ?: -1)
            intent.putExtra(EXTRA_TYPE, type)
            extraData?.let { intent.putExtra(EXTRA_DATA, MISACommon.convertObjectToJson(it)) }
            intent.putExtra(EXTRA_NOTIFY_CHANGE, isNotifyChange)
            intent.putExtra(EXTRA_CLICK_CHILD_TASK, isClickChildTask)
            activity.startActivity(intent)
        }
    }
}
