package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import java.util.Calendar
import unnamed.CollectionUtils
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.ExtKeyPair
import vn.com.cyretro.tms.entity.enums.TaskRepeatTypeEnum
import vn.com.cyretro.tms.entity.taskremind.TaskRemindParam
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskRepeatConfigEntity
import vn.com.cyretro.tms.entity.tasks.TaskRepeatEntity
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.viewcontroller.main.dialogs.FormTimeDialog
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.repeates.dialogs.TaskRepeatByYearSelectWeekInMonthDialog
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.repeates.dialogs.TaskRepeatCycleDialog

/**
 * Screen for a task's reminder settings: reminder hours, daily, weekly or monthly repeat, start
 * and end dates, and the deadline and start options. Each edit calls handleRemindConfig with the
 * current repeat type, which falls back to DATE when none is set.
 */
class TaskRemindFragment : BaseFragment<ITaskRemind.ITaskRemindPresenter>(),
    ITaskRemind.ITaskRemindView {
    companion object

    private var taskDetail: TaskDetailEntity? = null

    internal lateinit var mRepeatEntity: TaskRepeatEntity

    /**
     * Nullable, so every config update below goes through ?. and is skipped while it is null.
     */
    private var mRemindConfig: TaskRepeatConfigEntity? = TaskRepeatConfigEntity()

    private var mListHourTime = arrayListOf<Calendar>()

    private var dayInMonths = arrayListOf<ExtKeyPair>()

    private var dayInMonthSelected: ExtKeyPair? = null

    private var remindByYearDay: ExtKeyPair? = null

    private var repeatByYearWeek: ExtKeyPair? = null

    private var monthInYearSelected: ExtKeyPair? = null

    private var monthInYears = arrayListOf<ExtKeyPair>()

    internal var mTaskRemindParam = TaskRemindParam(true)

    override fun initEvents() {
        requireView().findViewById<View>(R.id.ivBack).setOnClickListener {
            MISACommon.disableView(it)
            mActivity.onBackPressed()
        }
        requireView().findViewById<View>(R.id.ivAddHourRemind).setOnClickListener {
            MISACommon.disableView(it)
            // The dialog opens on the last reminder hour, or with no preset hour and minute when
            // the list is empty.
            FormTimeDialog().setTitle(getString(R.string.remind_hour))
                .setShowDelete(false)
                .setHour(mListHourTime.lastOrNull()?.get(Calendar.HOUR_OF_DAY))
                .setMinute(mListHourTime.lastOrNull()?.get(Calendar.MINUTE))
                .setConsumer { hour, minute ->
                    if (hour != null && minute != null) {
                        // Only hour and minute are overwritten, so the date and seconds stay those
                        // of the moment of picking. That is why the duplicate check compares
                        // "HH:mm" text rather than Calendar values.
                        val currentTime = Calendar.getInstance()
                        currentTime[Calendar.HOUR_OF_DAY] = hour;currentTime[Calendar.MINUTE] =
                        minute
                        // The picked time replaces the last entry, the one the dialog was
                        // prefilled with, instead of adding another hour.
                        CollectionUtils.removeLast(mListHourTime)
                        // A reminder hour that is already in the list is rejected
                        if (mListHourTime.count {
                                // Matching ignores the date, so 08:30 picked today equals an 08:30
                                // stored from another day.
                                DateTimeUtil.convertDateToString(
                                    it.time,
                                    "HH:mm"
                                ) == DateTimeUtil.convertDateToString(currentTime.time, "HH:mm")
                            } > 0) {
                            MISACommon.showToastError(mActivity, getString(R.string.work_reminder_hours_overlap))
                            return@setConsumer
                        }
                        mListHourTime.add(currentTime)
                        setTextByHour()
                        handleRemindConfig(
                            mRepeatEntity.repeatTypeEnum ?: TaskRepeatTypeEnum.DATE
                        )
                    }
                }.show(parentFragmentManager)
        }
        requireView().findViewById<View>(R.id.ivRemoveFirstHourRemind).setOnClickListener {
            MISACommon.disableView(it)
            CollectionUtils.removeFirst(mListHourTime)
            setTextByHour()
            handleRemindConfig(mRepeatEntity.repeatTypeEnum ?: TaskRepeatTypeEnum.DATE)
        }
        requireView().findViewById<View>(R.id.ivRemoveLastHourRemind).setOnClickListener {
            MISACommon.disableView(it)
            CollectionUtils.removeLast(mListHourTime)
            setTextByHour()
            handleRemindConfig(mRepeatEntity.repeatTypeEnum ?: TaskRepeatTypeEnum.DATE)
        }
        requireView().findViewById<View>(R.id.llDateStart).setOnClickListener {
            disableView(it)
            // With a start date, a popup of choices is shown. Without one, the date form opens
            // directly.
            if (taskDetail?.startDate != null) showPopupChooseStartDate(it)
            else {
                showFormDate(false)
                setVisibleTextFromDate()
            }
        }
        requireView().findViewById<View>(R.id.llDateEnd).setOnClickListener {
            MISACommon.disableView(it)
            showPopupChooseEndDate(it)
        }
        requireView().findViewById<View>(R.id.tvDaily).setOnClickListener {
            disableView(it)
            mRepeatEntity.repeatTypeEnum = TaskRepeatTypeEnum.DATE
            // Keeps the saved reminder type equal to the repeat type just chosen, as its int code.
            mTaskRemindParam.remindTimeType = mRepeatEntity.repeatTypeEnum?.codeInt
            setViewByRepeatType()
            handleRemindConfig(TaskRepeatTypeEnum.DATE)
            handleDataDisplay()
        }
        requireView().findViewById<View>(R.id.tvWeekly).setOnClickListener {
            disableView(it)
            mRepeatEntity.repeatTypeEnum = TaskRepeatTypeEnum.WEEK
            mTaskRemindParam.remindTimeType = mRepeatEntity.repeatTypeEnum?.codeInt
            setViewByRepeatType()
            handleRemindConfig(TaskRepeatTypeEnum.WEEK)
            handleDataDisplay()
        }
        requireView().findViewById<View>(R.id.tvMonthly).setOnClickListener {
            disableView(it)
            mRepeatEntity.repeatTypeEnum = TaskRepeatTypeEnum.MONTH
            mTaskRemindParam.remindTimeType = mRepeatEntity.repeatTypeEnum?.codeInt
            setViewByRepeatType()
            handleRemindConfig(TaskRepeatTypeEnum.MONTH)
            handleDataDisplay()
        }
        requireView().findViewById<View>(R.id.llWeekInMonth).setOnClickListener {
            disableView(it)
            TaskRepeatByYearSelectWeekInMonthDialog.newInstance(
                remindByYearDay,
                repeatByYearWeek
            )
                .setConsumer { first, second ->
                    mRemindConfig?.isDayOfMonth = false
                    remindByYearDay = first
                    repeatByYearWeek = second
                    // The weekday is stored as text, for example valueInt 2 becomes "2". A cleared
                    // weekday is stored as "".
                    mRemindConfig?.dayOfWeekNumber = first?.valueInt?.toString() ?: ""
                    mRemindConfig?.weekOfMonth = second?.valueInt
                    setTextRepeatByMonth()
                    handleRemindConfig(
                        mRepeatEntity.repeatTypeEnum ?: TaskRepeatTypeEnum.DATE
                    )
                }.show(parentFragmentManager)
        }
        requireView().findViewById<View>(R.id.llDayInMonth).setOnClickListener {
            MISACommon.disableView(it)
            TaskRepeatCycleDialog.newInstance(dayInMonths, dayInMonthSelected)
                .setTitle(getString(R.string.repeat_choose_day_title))
                .setConsumer { pair ->
                    mRemindConfig?.isDayOfMonth = true
                    dayInMonthSelected = pair
                    // The day of the month is taken from the pair's key, while the month below
                    // uses valueInt.
                    mRemindConfig?.dayOfMonth = pair?.key
                    setTextRepeatByMonth()
                    handleRemindConfig(
                        mRepeatEntity.repeatTypeEnum ?: TaskRepeatTypeEnum.DATE
                    )
                }.show(parentFragmentManager)
        }
        requireView().findViewById<View>(R.id.llMonthInYear).setOnClickListener {
            MISACommon.disableView(it)
            disableView(it)
            TaskRepeatCycleDialog
                .newInstance(monthInYears, monthInYearSelected)
                .setTitle(getString(R.string.repeat_choose_month_title))
                .setConsumer { pair ->
                    monthInYearSelected = pair
                    // The label is set here directly because, unlike the monthly pickers, this
                    // path has no setText helper.
                    mRemindConfig?.monthOfYear = pair?.valueInt
                    requireView()
                        .findViewById<TextView>(R.id.tvSelectMonthRemind).text =
                        pair?.textValue
                    handleRemindConfig(
                        mRepeatEntity.repeatTypeEnum ?: TaskRepeatTypeEnum.DATE
                    )
                }
                .show(parentFragmentManager)
        }
        requireView().findViewById<View>(R.id.llReminderDeadline).setOnClickListener {
            MISACommon.disableView(it)
            // Toggles the option, and the checkbox icon is then redrawn from the new value.
            mTaskRemindParam.isReminderDeadlineOptional =
                !mTaskRemindParam.isReminderDeadlineOptional

            requireView().findViewById<AppCompatImageView>(R.id.ivReminderDeadline)
                .setImageResource(
                    if (mTaskRemindParam.isReminderDeadlineOptional)
                        R.drawable.ic_checklist_checked_v2
                    else
                        R.drawable.ic_checklist_uncheck
                )
        }
        requireView().findViewById<View>(R.id.llReminderStart).setOnClickListener {
            MISACommon.disableView(it)
            mTaskRemindParam.isReminderStartOptional =
                !mTaskRemindParam.isReminderStartOptional

            requireView().findViewById<AppCompatImageView>(R.id.ivReminderStart)
                .setImageResource(
                    if (mTaskRemindParam.isReminderStartOptional)
                        R.drawable.ic_checklist_checked_v2
                    else
                        R.drawable.ic_checklist_uncheck
                )
        }
    }

}
