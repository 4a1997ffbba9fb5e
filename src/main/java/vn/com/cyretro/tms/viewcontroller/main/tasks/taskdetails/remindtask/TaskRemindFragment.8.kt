package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.google.gson.Gson
import de.greenrobot.event.EventBus
import io.reactivex.disposables.CompositeDisposable
import java.util.Calendar
import kotlinx.android.synthetic.main.fragment_task_remind.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.ExtKeyPair
import vn.com.cyretro.tms.entity.enums.TaskRepeatTypeEnum
import vn.com.cyretro.tms.entity.project.member.ObjectPopup
import vn.com.cyretro.tms.entity.taskremind.NotificationRecipientsObj
import vn.com.cyretro.tms.entity.taskremind.TaskRemindEvent
import vn.com.cyretro.tms.entity.taskremind.TaskRemindParam
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskRepeatEntity
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.viewcontroller.main.dialogs.DialogChooseSingleDate
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.report.popup.FilterProjectCountPopup

/**
 * Edits the reminder settings of one task. The task, its id and any existing setting arrive as
 * Bundle arguments built by newBundle.
 */
class TaskRemindFragment : BaseFragment<ITaskRemind.ITaskRemindPresenter>(), ITaskRemind.ITaskRemindView {

    private var mTaskID: Int? = null
    private var mEndDateSelect : ObjectPopup? = null
    private val mListHourTime = ArrayList<Calendar?>()
    private val mListRecipients = ArrayList<NotificationRecipientsObj>()
    private var mListChooseEndDate = ArrayList<ObjectPopup>()
    private var mListChooseStartDate = ArrayList<ObjectPopup>()
    private var taskDetail : TaskDetailEntity? = null
    var mTaskRemindParam = TaskRemindParam(true)
    private var dayInWeeks : ArrayList<ExtKeyPair>? = null
    lateinit var mRepeatEntity : TaskRepeatEntity


    /**
     * đổi trạng thái bật/tắt thông báo
     */
    private fun setupViewSwitchRemind(){
        try {
            // Elvis binds tighter than ==, so isremind wins when set, isRemind is used only when
            // isremind is null, and both null counts as off.
            ivSwitchRemind.setImageResource(if (mTaskRemindParam.isremind ?: mTaskRemindParam.isRemind == true) R.drawable.ic_switch_on_main_blue else R.drawable.ic_swich_off)
            lnRemindContainer.alpha = if (mTaskRemindParam.isremind ?: mTaskRemindParam.isRemind == true) 1f else 0.5f
            // This container is visible only while reminders are off.
            viewContainer.visibility = if (mTaskRemindParam.isremind ?: mTaskRemindParam.isRemind == true) View.GONE else View.VISIBLE
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * hiển thị dialog chọn ngày
     * @param isChooseEnd là có phải chọn ngày kết thúc hay không
     */
    private fun showFormDate(isChooseEnd: Boolean){
        DialogChooseSingleDate()
            .setCurrentDate(if(isChooseEnd) mRepeatEntity.timeRange?.endDate else mRepeatEntity.timeRange?.startDate)
            .setTitle(getString(if(isChooseEnd) R.string.end_date else R.string.start_date))
            .setConsumer { calendar ->
                try {
                    if(isChooseEnd){
                        // If timeRange is null, the picked date is dropped and both the stored
                        // string and the label become whatever a null date converts to.
                        mRepeatEntity.timeRange?.endDate = calendar
                        // The stored string keeps full time to milliseconds with a literal Z,
                        // while the label shows only dd/MM/yyyy.
                        mRepeatEntity.endDate = DateTimeUtil.convertDateToString(mRepeatEntity.timeRange?.endDate?.time, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                        tvEndDate.text = DateTimeUtil.convertDateToString(mRepeatEntity.timeRange?.endDate?.time, "dd/MM/yyyy")
                    }else{
                        mRepeatEntity.timeRange?.startDate = calendar
                        mRepeatEntity.startDate = DateTimeUtil.convertDateToString(mRepeatEntity.timeRange?.startDate?.time, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                        tvStartDate.text = DateTimeUtil.convertDateToString(mRepeatEntity.timeRange?.startDate?.time, "dd/MM/yyyy")
                    }
                    setVisibleTextFromDate()
                } catch (e: Exception) {
                    MISACommon.handleException(e)
                }
            }.show(parentFragmentManager)
    }

    /**
     * hiển thị popup chọn thời gian kết thúc
     * @param it là view dropdown ngày kết thúc
     */
    private fun showPopupChooseEndDate(it: View) {
        try {
            val popup = FilterProjectCountPopup(mActivity)
            popup.setOnClickFilterPopup(object : FilterProjectCountPopup.OnClickFilterPopup {
                override fun onClickFilterPopup(entity: ObjectPopup, position: Int) {
                    try {
                        // The clicked entity replaces the entry at its position, so the next popup
                        // shows the updated list.
                        mListChooseEndDate[position] = entity
                        mEndDateSelect = entity
                        tvEndDate.text = mEndDateSelect?.option
                    } catch (e: Exception) {
                        MISACommon.handleException(e)
                    }
                }
            })
            // The popup is the screen width minus _64sdp, with height fitted to its rows.
            popup.setWidth(MISACommon.getScreenWidth(mActivity) - resources.getDimensionPixelOffset(R.dimen._64sdp))
            popup.height = WindowManager.LayoutParams.WRAP_CONTENT
            popup.setData(mListChooseEndDate)
            popup.showAsDropDown(it, 0, 0, Gravity.BOTTOM)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * hiển thị popup chọn thời gian bắt đầu
     * @param it là view dropdown thời gian bắt đầu
     */
    private fun showPopupChooseStartDate(it: View) {
        try {
            val popup = FilterProjectCountPopup(mActivity)
            popup.setOnClickFilterPopup(object : FilterProjectCountPopup.OnClickFilterPopup {
                override fun onClickFilterPopup(entity: ObjectPopup, position: Int) {
                    try {
                        mListChooseStartDate[position] = entity
                        // Code 2 hands the start date to the date picker. Any other option resets
                        // it to the task's own start date.
                        if(entity.code == 2){
                            showFormDate(false)
                            return
                        }
                        mRepeatEntity.timeRange?.startDate = DateTimeUtil.convertStringToCalendar(taskDetail?.startDate)
                        mRepeatEntity.startDate = DateTimeUtil.convertDateToString(mRepeatEntity.timeRange?.startDate?.time, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                        tvStartDate.text = DateTimeUtil.convertDateToString(mRepeatEntity.timeRange?.startDate?.time, "dd/MM/yyyy")
                        setVisibleTextFromDate()
                    } catch (e: Exception) {
                        MISACommon.handleException(e)
                    }
                }
            })
            popup.setWidth(MISACommon.getScreenWidth(mActivity) - resources.getDimensionPixelOffset(R.dimen._64sdp))
            popup.height = WindowManager.LayoutParams.WRAP_CONTENT
            popup.setData(mListChooseStartDate)
            popup.showAsDropDown(it, 0, 0, Gravity.BOTTOM)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * validate dữ liệu
     */
    private fun validateData(): Boolean {
        try {
            if(mEndDateSelect?.code == 1){
                // Runs only for end option code 1. A missing or unparsable date counts as 0 ms, so
                // a task end on or before the repeat start fails, and an unparsable start always
                // passes.
                if(taskDetail?.endDate != null && (DateTimeUtil.convertStringToCalendar(taskDetail?.endDate)?.timeInMillis ?: 0L) <= (DateTimeUtil.convertStringToCalendar(mRepeatEntity.startDate)?.timeInMillis ?: 0L)){
                    MISACommon.showToastError(mActivity, getString(R.string.task_remind_fromdate_enddate))
                    return false
                }
            }
            // When dayInWeeks is null the count is null, not 0, so the weekly check is skipped.
            if(mRepeatEntity.repeatTypeEnum == TaskRepeatTypeEnum.WEEK && dayInWeeks?.count {data -> data?.isSelected == true} == 0){
                MISACommon.showToastError(mActivity, getString(R.string.please_choose_something_from_the_week))
                return false
            }
            if(mListHourTime.isEmpty()){
                MISACommon.showToastError(mActivity, getString(R.string.please_select_a_reminder_time))
                return false
            }
            // Only the first and last reminder times are compared, and only as HH:mm, so seconds
            // and milliseconds never make two times differ.
            if(mListHourTime.size > 1 && DateTimeUtil.convertDateToString(mListHourTime.firstOrNull()?.time, "HH:mm") == DateTimeUtil.convertDateToString(mListHourTime.lastOrNull()?.time, "HH:mm")){
                MISACommon.showToastError(mActivity, getString(R.string.work_reminder_hours_overlap))
                return false
            }
            if(!mListRecipients.any{data -> data.isSelect}){
                MISACommon.showToastError(mActivity, getString(R.string.please_select_a_notification_recipient))
                return false
            }
            return true
        } catch (e: Exception) {
            MISACommon.handleException(e)
            return false
        }
    }

    /**
     * init view
     */
    override fun initView(view: View) {
        try {
            try {
                // If the setting argument is missing or parses to null, the non-null assignment
                // throws, the exception is caught, and the default TaskRemindParam(true) is kept.
                mTaskRemindParam = Gson().fromJson(
                    arguments?.getString(KEY_TASK_REMIND_SETTING),
                    TaskRemindParam::class.java
                )
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
            // A setting without a state gets state 1 and reminders switched on; any existing state
            // is overwritten with 2.
            if(mTaskRemindParam.state == null){
                mTaskRemindParam.state = 1
                mTaskRemindParam.isremind = true
                setupViewSwitchRemind()
            } else {
                mTaskRemindParam.state = 2
                setupViewSwitchRemind()
            }
            mListChooseEndDate = mPresenter.getListDataChooseDate()
            mListChooseStartDate = mPresenter.getListOptionStartDate()
            // The default reminder is 08:00 today. Seconds and milliseconds keep the current clock
            // values.
            Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 8)
                set(Calendar.MINUTE, 0)
                mListHourTime.add(this)
            }
            try {
                // getInt gives 0 for a missing key, so mTaskID is null only when there are no
                // arguments.
                mTaskID = arguments?.getInt(KEY_TASK_ID)
                taskDetail = Gson().fromJson(arguments?.getString(KEY_TASK), TaskDetailEntity::class.java)
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
            initEvents()
            initRcvRecipients()
            initDefaultValue()
            setTextRepeatByYear()
            initRcvRemindBeforeStart()
            initRcvRemindBeforeExpires()
            setupViewSelectRemindBeforeStart()
            setupViewSelectRemindBeforeExpires()
            // Copied after the arguments are parsed, so the param later posted on save carries the
            // task id.
            mTaskRemindParam.taskID = mTaskID
            handleEnableRemindStart()
            handleEnableRemindExpires()
            handleDataDisplay()
            handleRadioByWeekInMonth()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * trả về layout id
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_task_remind
    }

    override fun getPresenter(): ITaskRemind.ITaskRemindPresenter {
        return TaskRemindPresenter(this, CompositeDisposable())
    }

    /**
     * hiển thị chu kỳ lặp lại
     */
    private fun setTextRepeatCycle(it: ExtKeyPair?) {
        tvRemindCycle.text = it?.textValue
    }

    /**
     * The event is posted before going back, so listeners get the saved param while this screen is
     * still open.
     */
    override fun saveSettingRemindSuccess() {
        try {
            EventBus.getDefault().post(TaskRemindEvent(mTaskRemindParam))
            MISACommon.showToastError(mActivity, getString(R.string.save_remind_setting_success))
            mActivity.onBackPressed()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    companion object {
        var KEY_TASK = "KEY_TASK"
        var KEY_TASK_ID = "KEY_TASK_ID"
        var KEY_TASK_REMIND_SETTING = "KEY_TASK_REMIND_SETTING"
        /**
         * A null task or remind setting is serialized as the text "null", and initView reads that
         * back as null.
         */
        fun newBundle(task: TaskDetailEntity?, taskID: Int, taskRemindInfo: TaskRemindParam?): Bundle {
            val bundle = Bundle()
            bundle.putString(KEY_TASK, Gson().toJson(task))
            bundle.putInt(KEY_TASK_ID, taskID)
            bundle.putString(KEY_TASK_REMIND_SETTING, Gson().toJson(taskRemindInfo))
            return bundle
        }
    }
}
