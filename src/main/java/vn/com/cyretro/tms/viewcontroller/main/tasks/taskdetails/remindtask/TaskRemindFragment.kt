package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.google.gson.reflect.TypeToken
import java.util.Calendar
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.ExtKeyPair
import vn.com.cyretro.tms.entity.enums.TaskRepeatTypeEnum
import vn.com.cyretro.tms.entity.project.member.ObjectPopup
import vn.com.cyretro.tms.entity.taskremind.NotificationRecipientsObj
import vn.com.cyretro.tms.entity.taskremind.RemindConfigObj
import vn.com.cyretro.tms.entity.taskremind.TaskRemindParam
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskEntity
import vn.com.cyretro.tms.entity.tasks.TaskRepeatConfigEntity
import vn.com.cyretro.tms.entity.tasks.TaskRepeatEntity
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask.adapter.NotificationRecipientsAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask.adapter.SelectRemindAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask.popup.EnumSelectReminderBottomSheet
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.repeates.adapters.DayInWeekAdapter

class TaskRemindFragment :
    BaseFragment<ITaskRemind.ITaskRemindPresenter>(),
    ITaskRemind.ITaskRemindView {
    /**
     *   member variable
     */
    private var taskDetail: TaskDetailEntity? = null
    private var mTaskID: Int? = null
    private var mDateCycleSelected: ExtKeyPair? = null
    private var mMonthCycleSelected: ExtKeyPair? = null
    private var weekCycleSelected: ExtKeyPair? = null
    /**
     * This starts non-null, so the `?.` assignments below take effect unless it is set to null
     * elsewhere.
     */
    private var mRemindConfig: TaskRepeatConfigEntity? = TaskRepeatConfigEntity()
    private var mListHourTime = arrayListOf<Calendar>()
    private var dayInMonths = arrayListOf<ExtKeyPair>()
    private var dayInMonthSelected: ExtKeyPair? = null
    private var weekInMonths: ArrayList<ExtKeyPair>? = null
    private var monthInYears = arrayListOf<ExtKeyPair>()
    private var monthInYearSelected: ExtKeyPair? = null
    private var repeatByYearWeek: ExtKeyPair? = null
    private var remindByYearDay: ExtKeyPair? = null
    private var dayInWeeks: ArrayList<ExtKeyPair>? = null
    private var dateAdapter: DayInWeekAdapter? = null

    internal var mListRemindBeforeStartSelected = ArrayList<NotificationRecipientsObj>()
    internal var mListRemindBeforeExpiresSelected = ArrayList<NotificationRecipientsObj>()
    private var mListRecipients = ArrayList<NotificationRecipientsObj>()
    private var mRecipientsAdapter: NotificationRecipientsAdapter? = null
    internal var selectRemindBeforeStartAdapter: SelectRemindAdapter? = null
    internal var selectRemindBeforeExpiresAdapter: SelectRemindAdapter? = null
    internal var mTaskRemindParam = TaskRemindParam(true)
    private var weekCycles = arrayListOf<ExtKeyPair>()
    /**
     * This must be assigned before handleDataDisplay runs, since it is read without a check.
     */
    internal lateinit var mRepeatEntity: TaskRepeatEntity
    private var mListChooseEndDate = arrayListOf<ObjectPopup>()
    private var mEndDateSelect: ObjectPopup? = null
    private var mListChooseStartDate = arrayListOf<ObjectPopup>()

    // set up UI for other remind options
    private fun handleDataDisplay() {
        try {
            val remindConfigObj: RemindConfigObj? =
                MISACommon.convertJsonToObject(
                    mTaskRemindParam.remindConfig ?: "",
                    RemindConfigObj::class.java
                )
            // The start date comes from the first non-empty source: the saved remind start, then
            // the task's start date, then the current time formatted as an ISO-8601 UTC string.
            var startDate = ""
            if (remindConfigObj != null) {
                startDate = remindConfigObj.remindTimeStart.orEmpty()

                // get info date option selected
                if (remindConfigObj.remindTimeStartOption != null) {
                    val selectedOption =
                        mListChooseStartDate.firstOrNull { it.code == remindConfigObj.remindTimeStartOption }
                    selectedOption?.isSelected = true
                } else if (taskDetail?.startDate != null) {
                    // With no saved option, the first start option is preselected only when the
                    // task has a start date.
                    mListChooseStartDate.firstOrNull()?.isSelected = true
                }
            }
            // This runs after the selection flags are set, so it sees the chosen option.
            setVisibleTextFromDate()
            /** get date */
            if (startDate.isEmpty()) startDate = taskDetail?.startDate.orEmpty()
            if (startDate.isEmpty()) startDate = DateTimeUtil.convertDateToString(
                Calendar.getInstance().time,
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
            ).orEmpty()

            /** set default remind time type */
            if (mTaskRemindParam.remindTimeType == null) mTaskRemindParam.remindTimeType = 1

            /** handle data */
            mRepeatEntity.repeatTypeEnum =
                TaskRepeatTypeEnum.enumOf(mTaskRemindParam.remindTimeType)
            // For DATE, WEEK and MONTH a missing saved value defaults to 1. The matching cycle may
            // not exist, so setTextRepeatCycle can receive null. Other repeat types keep whatever
            // mRemindConfig already holds.
            when (mRepeatEntity.repeatTypeEnum) {
                TaskRepeatTypeEnum.DATE -> {
                    if (remindConfigObj != null && remindConfigObj.remindDay != null) {
                        // The null check on the same condition guards this `!!`.
                        mRemindConfig?.repeatDay = remindConfigObj.remindDay!!
                    } else mRemindConfig?.repeatDay = 1
                    mDateCycleSelected =
                        mPresenter.listDayCycle?.firstOrNull { it?.valueInt == mRemindConfig?.repeatDay }
                    setTextRepeatCycle(mDateCycleSelected)
                }

                TaskRepeatTypeEnum.WEEK -> {
                    if (remindConfigObj != null && remindConfigObj.remindDay != null) {
                        mRemindConfig?.repeatDay = remindConfigObj.remindDay!!
                    } else mRemindConfig?.repeatDay = 1

                    // WEEK looks up the fragment's own weekCycles, not a presenter list.
                    weekCycleSelected =
                        weekCycles.firstOrNull { it.valueInt == mRemindConfig?.repeatDay }
                    setTextRepeatCycle(weekCycleSelected)
                }

                TaskRepeatTypeEnum.MONTH -> {
                    if (remindConfigObj != null && remindConfigObj.remindMonth != null) {
                        mRemindConfig?.repeatMonth = remindConfigObj.remindMonth!!
                    } else mRemindConfig?.repeatMonth = 1
                    mMonthCycleSelected =
                        mPresenter.listMonthCycle?.firstOrNull { it?.valueInt == mRemindConfig?.repeatMonth }
                    setTextRepeatCycle(mMonthCycleSelected)
                }

                else -> {}
            }
            // This runs after the cycle fields above are assigned.
            setViewByRepeatType()

            /** set visible date */
            requireView().findViewById<TextView>(R.id.tvStartDate).text =
                DateTimeUtil.convertDateTime(startDate, "dd/MM/yyyy")

            requireView().findViewById<AppCompatImageView>(R.id.ivReminderTime).setImageResource(
                if (mTaskRemindParam.isReminderTimeOptional) R.drawable.ic_checklist_checked_v2 else R.drawable.ic_checklist_uncheck
            )

            // The periodic reminder section is shown only while the reminder-time option is on.
            requireView().findViewById<LinearLayout>(R.id.lnPeriodicReminders).visibility =
                if (mTaskRemindParam.isReminderTimeOptional) View.VISIBLE else View.GONE

            // state 2: show the saved start and deadline options
            if (mTaskRemindParam.state == 2) {
                // Only in state 2 are these icons set from the saved flags. Otherwise they keep
                // their current image.
                requireView().findViewById<AppCompatImageView>(R.id.ivReminderDeadline)
                    .setImageResource(if (mTaskRemindParam.isReminderDeadlineOptional) R.drawable.ic_checklist_checked_v2 else R.drawable.ic_checklist_uncheck)

                requireView().findViewById<AppCompatImageView>(R.id.ivReminderStart)
                    .setImageResource(if (mTaskRemindParam.isReminderStartOptional) R.drawable.ic_checklist_checked_v2 else R.drawable.ic_checklist_uncheck)
            }

        } catch (e: Exception) {
            // Any failure, including requireView() with no view or an uninitialized mRepeatEntity,
            // ends here and skips the remaining steps.
            MISACommon.handleException(e)
        }
    }

    /**
     * Enables or greys out the deadline reminder controls by the task's end date, then rebuilds
     * the selected deadline reminders from the saved presets and custom times.
     */
    private fun handleEnableRemindExpires() {
        try {
            // the deadline reminder is only enabled while the end date is still in the future
            if (taskDetail?.endDate != null && (Calendar.getInstance().timeInMillis < (DateTimeUtil.convertStringToCalendar(
                    taskDetail?.endDate
                )?.timeInMillis ?: 0))
            ) {
                requireView().findViewById<LinearLayout>(R.id.lnReminderDeadline).isEnabled = true
                requireView().findViewById<TextView>(R.id.tvRemindExpires).setTextColor(
                    ContextCompat.getColor(
                        mActivity,
                        R.color.black
                    )
                )
                requireView().findViewById<LinearLayout>(R.id.lnRemindBeforeTaskExpires).isEnabled = true
                requireView().findViewById<TextView>(R.id.tvChooseRemindExpires).setTextColor(
                    ContextCompat.getColor(
                        mActivity,
                        R.color.black
                    )
                )
                requireView().findViewById<AppCompatImageView>(R.id.ivReminderDeadline)
                    .apply {
                        setImageResource(R.drawable.ic_checklist_checked_v2)
                        alpha = 1f
                    }
                // Outside state 2, an enabled deadline turns the deadline reminder on by default.
                // In state 2 the saved flag is kept as it is.
                if (mTaskRemindParam.state != 2) {
                    mTaskRemindParam.isReminderDeadlineOptional = true
                }
            } else {
                requireView().findViewById<LinearLayout>(R.id.lnReminderDeadline).isEnabled = false
                requireView().findViewById<TextView>(R.id.tvRemindExpires).setTextColor(
                    ContextCompat.getColor(
                        mActivity,
                        R.color.textGray
                    )
                )
                requireView().findViewById<LinearLayout>(R.id.lnRemindBeforeTaskExpires).isEnabled = false
                requireView().findViewById<TextView>(R.id.tvChooseRemindExpires).setTextColor(
                    ContextCompat.getColor(
                        mActivity,
                        R.color.textGray
                    )
                )
                requireView().findViewById<AppCompatImageView>(R.id.ivReminderDeadline)
                    .apply {
                        setImageResource(R.drawable.ic_checklist_uncheck)
                        alpha = 0.5f
                    }
            }

            // The saved deadline presets are a semicolon-separated list of minute values, such as
            // "15;-1;60". "-1" is skipped. Each remaining code is matched against a preset's
            // minuteParam, so that example adds the presets for 15 and 60, and any code with no
            // matching preset is dropped.
            if (!mTaskRemindParam.listReminderDeadlineOption.isNullOrEmpty()) {
                val listItemSplit =
                    mTaskRemindParam.listReminderDeadlineOption?.split(";")

                if (listItemSplit != null) {
                    for (code in listItemSplit) {
                        if (code != "-1") {
                            val timeValueParam = mPresenter.listSelectReminderBottomSheet.firstOrNull {
                                it.minuteParam.toString() == code
                            }
                            if (timeValueParam != null) {
                                mListRemindBeforeExpiresSelected.add(timeValueParam)
                            }
                        }
                    }
                }
            }

            // Custom deadline times are stored as a JSON array of strings. Each one becomes an
            // OPTION entry with minute value -1, which keeps it apart from the presets matched
            // above. Entries are appended to whatever the list already holds.
            if (mTaskRemindParam.reminderDeadlineTime != null) {
                val list: ArrayList<String>? = MISACommon.convertJsonToList(
                    mTaskRemindParam.reminderDeadlineTime ?: "",
                    object : TypeToken<ArrayList<String>>() {}.type
                )
                if (list != null) {
                    for (item in list) {
                        val timeValue = NotificationRecipientsObj(
                            EnumSelectReminderBottomSheet.OPTION.code,
                            item,
                            false,
                            -1,
                            null
                        )
                        mListRemindBeforeExpiresSelected.add(timeValue)
                    }
                }
            }
            // The adapter is notified before the selection view is rebuilt from the updated list.
            selectRemindBeforeExpiresAdapter?.notifyDataSetChanged()
            setupViewSelectRemindBeforeExpires()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }


    companion object {
        private var KEY_TASK_REMIND_SETTING = "KEY_TASK_REMIND_SETTING"
        private var KEY_TASK =  "KEY_TASK"
        private var KEY_TASK_ID = "KEY_TASK_ID"

        @JvmStatic
        fun newInstance(
            value: String?,
            taskId: Int?,
        ) = TaskRemindFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_TASK_REMIND_SETTING, value)
                // Bundle.putInt needs a non-null value, so a null task id is stored as 0.
                putInt(KEY_TASK_ID, taskId ?: 0)
            }
        }

        @JvmStatic
        fun newInstanceHomePage(
            mTaskDetail: TaskEntity?
        ) = TaskRemindFragment().apply {
            arguments = Bundle().apply {
                // With a null task the bundle has no KEY_TASK entry at all.
                mTaskDetail?.let {
                    putParcelable(
                        KEY_TASK,
                        it
                    )
                }
            }
        }
    }
}
