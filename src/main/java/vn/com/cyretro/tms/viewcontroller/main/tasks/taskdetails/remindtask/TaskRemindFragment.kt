/*
 * Lets the user edit one task's reminder setting and hands it to the presenter for saving.
 * initView reads the task, task id and saved setting from the arguments, seeds a default 08:00
 * reminder time, and wires click handlers and lists. It then restores saved choices through
 * handleEnableRemindStart, handleEnableRemindExpires, handleDataDisplay and
 * handleRadioByWeekInMonth, in that order. Working state lives in fields: the repeat type in
 * mRepeatEntity, times in mListHourTime, and picks in the ExtKeyPair fields and recipient lists.
 * handleRemindConfig serializes that state into mTaskRemindParam.remindConfig as JSON. Save
 * validates, serializes once more and calls the presenter; on success the setting is posted on
 * EventBus and the screen closes.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import de.greenrobot.event.EventBus
import io.reactivex.disposables.CompositeDisposable
import java.util.ArrayList
import java.util.Calendar
import kotlinx.android.synthetic.main.fragment_task_remind.*
import unnamed.CollectionUtils
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.ExtKeyPair
import vn.com.cyretro.tms.entity.enums.TaskRepeatTypeEnum
import vn.com.cyretro.tms.entity.project.member.ObjectPopup
import vn.com.cyretro.tms.entity.taskremind.NotificationRecipientsObj
import vn.com.cyretro.tms.entity.taskremind.RemindConfigObj
import vn.com.cyretro.tms.entity.taskremind.TaskRemindEvent
import vn.com.cyretro.tms.entity.taskremind.TaskRemindParam
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskEntity
import vn.com.cyretro.tms.entity.tasks.TaskRepeatConfigEntity
import vn.com.cyretro.tms.entity.tasks.TaskRepeatEntity
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.viewcontroller.main.dialogs.DialogChooseSingleDate
import vn.com.cyretro.tms.viewcontroller.main.dialogs.FormTimeDialog
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.report.popup.FilterProjectCountPopup
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask.adapter.NotificationRecipientsAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask.adapter.SelectRemindAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask.popup.EnumSelectReminderBottomSheet
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask.popup.SelectReminderBottomSheet
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.repeates.adapters.DayInWeekAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.repeates.dialogs.TaskRepeatByYearSelectWeekInMonthDialog
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.repeates.dialogs.TaskRepeatCycleDialog

/**
 * Edits the reminder settings of one task. The task, its id and any existing setting arrive as
 * Bundle arguments built by newBundle. Every user change is written back into mTaskRemindParam
 * through handleRemindConfig, so the parameter always reflects the last interaction.
 */
class TaskRemindFragment :
    BaseFragment<ITaskRemind.ITaskRemindPresenter>(),
    ITaskRemind.ITaskRemindView {
    /**
     *   member variable
     */
    private var taskDetail: TaskDetailEntity? = null
    /**
     * Read from KEY_TASK_ID in initView and copied into mTaskRemindParam.taskID. Bundle.getInt
     * gives 0 when the key is missing, as with newInstanceHomePage.
     */
    private var mTaskID: Int? = null
    /**
     * Selected cycle entries for the DATE, MONTH and WEEK repeat types. Each is matched by
     * valueInt against mRemindConfig, and its textValue is what setTextRepeatCycle shows.
     */
    private var mDateCycleSelected: ExtKeyPair? = null
    private var mMonthCycleSelected: ExtKeyPair? = null
    private var weekCycleSelected: ExtKeyPair? = null
    /**
     * Working repeat values edited by the dialogs and read back by handleRemindConfig: repeatDay,
     * repeatMonth, dayOfMonth, dayOfWeekNumber, weekOfMonth, isDayOfMonth and monthOfYear. It
     * starts as a fresh entity.
     */
    private var mRemindConfig: TaskRepeatConfigEntity? = TaskRepeatConfigEntity()
    /**
     * Reminder times of day. initView seeds one 08:00 entry for today. Only hour and minute are
     * shown or compared (as HH:mm). handleRemindConfig saves the first entry and, when there are
     * two or more, the last one.
     */
    private var mListHourTime = arrayListOf<Calendar>()
    /**
     * Days of the month and months of the year offered by TaskRepeatCycleDialog, each with its
     * current pick. dayInMonthSelected.key is what the MONTH config saves as the day of the month.
     */
    private var dayInMonths = arrayListOf<ExtKeyPair>()
    private var dayInMonthSelected: ExtKeyPair? = null
    private var weekInMonths: ArrayList<ExtKeyPair>? = null
    private var monthInYears = arrayListOf<ExtKeyPair>()
    private var monthInYearSelected: ExtKeyPair? = null
    /**
     * Week-of-month and day-of-week picked for the monthly "by week" mode. Their valueInt values
     * go into mRemindConfig and into the MONTH config JSON.
     */
    private var repeatByYearWeek: ExtKeyPair? = null
    private var remindByYearDay: ExtKeyPair? = null
    /**
     * Days of the week from the presenter. Their isSelected flags, toggled through dateAdapter,
     * are the WEEK selection: handleRemindConfig joins them, and validateData requires at least
     * one.
     */
    private var dayInWeeks: ArrayList<ExtKeyPair>? = null
    private var dateAdapter: DayInWeekAdapter? = null

    /**
     * Chosen "before start" and "before deadline" reminders. They are shared by reference with
     * their SelectRemindAdapter instances and the bottom sheets. They are internal rather than
     * private, so other classes in the module can reach them, such as the callbacks that receive
     * this fragment.
     */
    internal var mListRemindBeforeStartSelected = ArrayList<NotificationRecipientsObj>()
    internal var mListRemindBeforeExpiresSelected = ArrayList<NotificationRecipientsObj>()
    /**
     * Recipient rows from the presenter. The single ALL row's isSelect is kept equal to "every
     * other row is selected".
     */
    private var mListRecipients = ArrayList<NotificationRecipientsObj>()
    private var mRecipientsAdapter: NotificationRecipientsAdapter? = null
    internal var selectRemindBeforeStartAdapter: SelectRemindAdapter? = null
    internal var selectRemindBeforeExpiresAdapter: SelectRemindAdapter? = null
    /**
     * The setting being edited and finally saved. This default is kept only if parsing
     * KEY_TASK_REMIND_SETTING in initView throws.
     */
    internal var mTaskRemindParam = TaskRemindParam(true)
    /**
     * Week cycle choices 1 to 50, built in initDefaultValue. The WEEK branches look them up here
     * instead of asking the presenter.
     */
    private var weekCycles = arrayListOf<ExtKeyPair>()
    /**
     * Set in initDefaultValue, so any code that reads it must run after that call. initEvents only
     * registers listeners, so it may run earlier.
     */
    internal lateinit var mRepeatEntity: TaskRepeatEntity
    /**
     * Options for the end-date popup. The chosen code is saved as remindTimeEndOption, and code 1
     * makes validateData compare the task end date with the start.
     */
    private var mListChooseEndDate = arrayListOf<ObjectPopup>()
    private var mEndDateSelect: ObjectPopup? = null
    /**
     * Options for the start-date popup. The entry flagged isSelected decides
     * remindTimeStartOption, and code 2 stands for a start date picked by hand.
     */
    private var mListChooseStartDate = arrayListOf<ObjectPopup>()

    // set up UI for other remind options
    private fun handleDataDisplay() {
        // Rebuilds the repeat section from the JSON in mTaskRemindParam.remindConfig. At init it
        // reads the saved JSON; after a repeat tab click it reads what handleRemindConfig has just
        // written. A parse failure gives a null object, and every branch then uses its defaults.
        try {
            val remindConfigObj: RemindConfigObj? =
                MISACommon.convertJsonToObject(
                    mTaskRemindParam.remindConfig ?: "",
                    RemindConfigObj::class.java
                )
            // The start date falls back in steps: the saved remindTimeStart, else the task's
            // startDate, else the current moment formatted as an ISO string.
            var startDate = ""
            if (remindConfigObj != null) {
                startDate = remindConfigObj.remindTimeStart.orEmpty()

                // get info date option selected
                if (remindConfigObj.remindTimeStartOption != null) {
                    // Marks the popup option whose code equals the saved option. With no saved
                    // option but a task start date, the first option is marked. When the JSON did
                    // not parse, nothing is marked.
                    val selectedOption =
                        mListChooseStartDate.firstOrNull { it.code == remindConfigObj.remindTimeStartOption }
                    selectedOption?.isSelected = true
                } else if (taskDetail?.startDate != null) {
                    mListChooseStartDate.firstOrNull()?.isSelected = true
                }
            }
            // Runs after the marking above, so the "choose from date" prompt follows the option
            // just marked.
            setVisibleTextFromDate()
            /** get date */
            if (startDate.isEmpty()) startDate = taskDetail?.startDate.orEmpty()
            if (startDate.isEmpty()) startDate = DateTimeUtil.convertDateToString(
                Calendar.getInstance().time,
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
            ).orEmpty()
            // The resolved start is kept on mRepeatEntity; handleRemindConfig copies it from there
            // into remindTimeStart.
            mRepeatEntity.startDate = startDate

            /** set default remind time type */
            if (mTaskRemindParam.remindTimeType == null) mTaskRemindParam.remindTimeType = 1

            /** handle data */
            mRepeatEntity.repeatTypeEnum =
                TaskRepeatTypeEnum.enumOf(mTaskRemindParam.remindTimeType)
            // remindTimeType defaults to 1 and enumOf turns it into the repeat type. Each branch
            // restores the cycle count, then picks the list entry with that valueInt. DATE and
            // WEEK use the saved remindDay; MONTH uses remindMonth; a missing value becomes 1.
            // Example: remindDay 3 under WEEK selects weekCycles entry "3". If no entry matches,
            // the selection becomes null and the cycle text is cleared.
            when (mRepeatEntity.repeatTypeEnum) {
                TaskRepeatTypeEnum.DATE -> {
                    if (remindConfigObj != null && remindConfigObj.remindDay != null) {
                        mRemindConfig?.repeatDay = remindConfigObj.remindDay!!
                    } else mRemindConfig?.repeatDay = 1
                    mDateCycleSelected =
                        mPresenter.getListDayCycle()?.firstOrNull { it?.valueInt == mRemindConfig?.repeatDay }
                    setTextRepeatCycle(mDateCycleSelected)
                }

                TaskRepeatTypeEnum.WEEK -> {
                    if (remindConfigObj != null && remindConfigObj.remindDay != null) {
                        mRemindConfig?.repeatDay = remindConfigObj.remindDay!!
                    } else mRemindConfig?.repeatDay = 1

                    weekCycleSelected =
                        weekCycles.firstOrNull { it.valueInt == mRemindConfig?.repeatDay }
                    setTextRepeatCycle(weekCycleSelected)
                }

                TaskRepeatTypeEnum.MONTH -> {
                    if (remindConfigObj != null && remindConfigObj.remindMonth != null) {
                        mRemindConfig?.repeatMonth = remindConfigObj.remindMonth!!
                    } else mRemindConfig?.repeatMonth = 1
                    mMonthCycleSelected =
                        mPresenter.getListMonthCycle()?.firstOrNull { it?.valueInt == mRemindConfig?.repeatMonth }
                    setTextRepeatCycle(mMonthCycleSelected)
                }

                else -> {}
            }
            // Applies the tab highlight and visible rows for the restored type. For DATE and MONTH
            // this also rewrites the cycle text from the same selection.
            setViewByRepeatType()

            /** set visible date */
            requireView().findViewById<TextView>(R.id.tvStartDate).text =
                DateTimeUtil.convertDateTime(startDate, "dd/MM/yyyy")

            // The periodic-time checkbox and the section it reveals are both driven by
            // isReminderTimeOptional.
            requireView().findViewById<AppCompatImageView>(R.id.ivReminderTime).setImageResource(
                if (mTaskRemindParam.isReminderTimeOptional) R.drawable.ic_checklist_checked_v2 else R.drawable.ic_checklist_uncheck
            )

            requireView().findViewById<LinearLayout>(R.id.lnPeriodicReminders).visibility =
                if (mTaskRemindParam.isReminderTimeOptional) View.VISIBLE else View.GONE

            // state 2: show the saved start and deadline options
            if (mTaskRemindParam.state == 2) {
                // For a saved setting, these redraw the icons that handleEnableRemindStart and
                // handleEnableRemindExpires drew from the task dates earlier in initView. For a
                // new setting, the date-based icons stay.
                requireView().findViewById<AppCompatImageView>(R.id.ivReminderDeadline)
                    .setImageResource(if (mTaskRemindParam.isReminderDeadlineOptional) R.drawable.ic_checklist_checked_v2 else R.drawable.ic_checklist_uncheck)

                requireView().findViewById<AppCompatImageView>(R.id.ivReminderStart)
                    .setImageResource(if (mTaskRemindParam.isReminderStartOptional) R.drawable.ic_checklist_checked_v2 else R.drawable.ic_checklist_uncheck)
            }

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Enables or greys out the deadline reminder rows based on the task end date, then fills
     * mListRemindBeforeExpiresSelected from the saved setting. It appends to the list without
     * clearing it and is called once, from initView.
     */
    private fun handleEnableRemindExpires() {
        try {
            // the deadline reminder is only enabled while the end date is still in the future
            if (taskDetail?.endDate != null && (Calendar.getInstance().timeInMillis < (DateTimeUtil.convertStringToCalendar(
                    taskDetail?.endDate
                )?.timeInMillis ?: 0))
            ) {
                // A missing end date, or one that converts to null (read as 0), goes to the else
                // branch. That branch greys the rows and dims the checkbox to alpha 0.5.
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
                // Only a new setting (state 1) gets the deadline reminder switched on by default.
                // For state 2 the saved isReminderDeadlineOptional is kept, and handleDataDisplay
                // later redraws its icon.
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

            // listReminderDeadlineOption holds minute values separated by ";". Each is matched to
            // a preset by the string form of minuteParam. "-1" is skipped, and codes with no
            // preset are dropped. Example: "5;60;-1" adds the presets whose minuteParam is 5 and
            // 60, in that order.
            if (!mTaskRemindParam.listReminderDeadlineOption.isNullOrEmpty()) {
                val listItemSplit =
                    mTaskRemindParam.listReminderDeadlineOption?.split(";")

                if (listItemSplit != null) {
                    for (code in listItemSplit) {
                        if (code != "-1") {
                            val timeValueParam = mPresenter.getListSelectReminderBottomSheet().firstOrNull {
                                it.minuteParam.toString() == code
                            }
                            if (timeValueParam != null) {
                                mListRemindBeforeExpiresSelected.add(timeValueParam)
                            }
                        }
                    }
                }
            }

            // reminderDeadlineTime is a JSON list of strings. Each string becomes an OPTION entry
            // carrying that string, appended after the presets.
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
            // The adapter already holds this list, so a notify is enough.
            // setupViewSelectRemindBeforeExpires then shows either the prompt or the list,
            // depending on emptiness.
            selectRemindBeforeExpiresAdapter?.notifyDataSetChanged()
            setupViewSelectRemindBeforeExpires()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Trạng thái cho phép tự động hoá theo ngày bắt đầu
     */
    private fun handleEnableRemindStart() {
        // Does for the task start date what handleEnableRemindExpires does for the end date. The
        // rows are enabled only while the start lies ahead of now. A new setting gets
        // isReminderStartOptional switched on. Saved preset minutes and custom JSON entries are
        // appended to mListRemindBeforeStartSelected. A null or unconvertible start is read as 0,
        // so the rows are greyed.
        try {
            //Nếu ngày bắt đầu sau thời điểm hiện tại
            if (taskDetail?.startDate != null && Calendar.getInstance().timeInMillis < DateTimeUtil.convertStringToCalendar(
                    taskDetail?.startDate
                )?.timeInMillis ?: 0
            ) {
                //Enable
                requireView().findViewById<LinearLayout>(R.id.lnReminderStart).setEnabled(true)
                requireView().findViewById<TextView>(R.id.tvRemindStart).setTextColor(
                    ContextCompat.getColor(
                        mActivity,
                        R.color.black
                    )
                )
                //enable nhắc nhở trước khi bắt đầu
                requireView().findViewById<LinearLayout>(R.id.lnSelectRemindBeforeStart).setEnabled(true)
                requireView().findViewById<TextView>(R.id.tvChooseRemindStart).setTextColor(
                    ContextCompat.getColor(
                        mActivity,
                        R.color.black
                    )
                )
                requireView().findViewById<AppCompatImageView>(R.id.ivReminderStart)
                    .setImageResource(R.drawable.ic_checklist_checked_v2)
                requireView().findViewById<AppCompatImageView>(R.id.ivReminderStart).alpha = 1f
                // The state test leaves a saved choice untouched; only a new setting defaults to
                // on.
                if (mTaskRemindParam?.state != (2)) {
                  mTaskRemindParam?.isReminderStartOptional = true
                }
            } else {
                //không enable cho bắt đầu
                requireView().findViewById<LinearLayout>(R.id.lnReminderStart).setEnabled(false)
                requireView().findViewById<TextView>(R.id.tvRemindStart).setTextColor(
                    ContextCompat.getColor(
                        mActivity,
                        R.color.textGray
                    )
                )
                //không enable nhắc nhở trước khi bắt đầu
                requireView().findViewById<LinearLayout>(R.id.lnSelectRemindBeforeStart).setEnabled(false)
                requireView().findViewById<TextView>(R.id.tvChooseRemindStart).setTextColor(
                    ContextCompat.getColor(
                        mActivity,
                        R.color.textGray
                    )
                )
                requireView().findViewById<AppCompatImageView>(R.id.ivReminderStart)
                    .setImageResource(R.drawable.ic_checklist_uncheck)
                requireView().findViewById<AppCompatImageView>(R.id.ivReminderStart).alpha = 0.5f
            }
            // cấu hình có dạng 5;60;1 khi tách ra cần lấy từ danh sách nhắc nhở bỏ vào để check thời gian
            if (mTaskRemindParam?.listReminderStartTimeOption.isNullOrEmpty().not()) {
                mTaskRemindParam?.listReminderStartTimeOption?.split(";")
                    ?.forEach { itReminderStart ->
                        //Bỏ qua nhắc nhở cho tùy chọn có giá trị là -1
                        if (itReminderStart != "-1") {
                            // Matching compares the text of the code with the text of minuteParam.
                            // A code with no matching preset adds nothing.
                            val itemReminderStart =
                                mPresenter.getListSelectReminderBottomSheet().find { itReminder ->
                                    "$itReminderStart" == "${itReminder.minuteParam}"
                                }
                            itemReminderStart?.let { obj -> mListRemindBeforeStartSelected.add(obj) }
                        }
                    }
            }
            // Thêm các nhắc nhở tuỳ chọn đã lưu dạng JSON
            if (mTaskRemindParam?.reminderBeforeStartTime != null) {
                MISACommon.convertJsonToList<String>(
                    mTaskRemindParam?.reminderBeforeStartTime ?: "",
                    object : TypeToken<ArrayList<String>>() {}.type
                )
                    ?.forEach {
                        mListRemindBeforeStartSelected.add(
                            NotificationRecipientsObj(
                                EnumSelectReminderBottomSheet.OPTION.code,
                                it,
                                false,
                                -1
                            )
                        )
                    }
            }
            selectRemindBeforeStartAdapter
                ?.notifyDataSetChanged()
            setupViewSelectRemindBeforeStart()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * xử lý khi form nhắc nhở lặp lại hàng tháng seclect ngày trong tháng
     */
    private fun handleRadioByWeekInMonth() {
        // Besides the monthly radio, this restores the reminder times, the end option, the weekly
        // days and the recipients from the saved setting. It must run after initDefaultValue has
        // built dayInWeeks and dateAdapter, and after initRcvRecipients has filled
        // mListRecipients.
        try {
            val objectJson = MISACommon.convertJsonToObject(
                mTaskRemindParam?.remindConfig ?: "",
                RemindConfigObj::class.java
            )
            // With no parseable saved config, the screen starts in the monthly "by week" mode and
            // with the first end option. The icon pair drawn here is the one setTextRepeatByMonth
            // uses for isDayOfMonth false.
            if (objectJson == null) {
                requireView().findViewById<AppCompatImageView>(R.id.ivRadioByWeekInMonth)
                    .setImageResource(R.drawable.ic_group_30383)
                requireView().findViewById<AppCompatImageView>(R.id.ivRadioByDateInMonth)
                    .setImageResource(R.drawable.ic_group_30384)
                mRemindConfig?.isDayOfMonth = false
                mEndDateSelect = mListChooseEndDate.firstOrNull()
            } else {
                // Only the week radio icon is set here. setTextRepeatByMonth below redraws both
                // icons from the restored isDayOfMonth when it is not null.
                requireView().findViewById<AppCompatImageView>(R.id.ivRadioByWeekInMonth)
                    .setImageResource(R.drawable.ic_group_30384)
                if (objectJson.dayOfWeekNumber != null) {
                    // dayOfWeekNumber is saved as text, so it is matched against the string of
                    // valueInt; weekOfMonth is matched as an Int. A null saved value keeps the
                    // default from initDefaultValue. A value with no match sets the selection to
                    // null.
                    remindByYearDay =
                        mPresenter?.getListDayInWeek()?.find { "${it?.valueInt}" == objectJson.dayOfWeekNumber }

                }
                if (objectJson.weekOfMonth != null) {
                    repeatByYearWeek =
                        mPresenter?.getListWeekInMonths()?.find { it?.valueInt == objectJson.weekOfMonth }

                }
                // A null day is written as an empty string here, not as the text "null".
                mRemindConfig?.dayOfWeekNumber = "${remindByYearDay?.valueInt ?: ""}"
                mRemindConfig?.weekOfMonth = repeatByYearWeek?.valueInt
                mRemindConfig?.isDayOfMonth = objectJson.isDayOfMonth
                // The lookup uses the parsed dayOfMonth. It falls back to the first day in the list.
                dayInMonthSelected =
                    mPresenter?.getListDayInMonth()?.find { it?.key == objectJson.dayOfMonth }
                        ?: mPresenter?.getListDayInMonth()?.firstOrNull()
                mRemindConfig?.dayOfMonth = dayInMonthSelected?.key
                setTextRepeatByMonth()
                // Cập nhật lai danh sách thời gian đc check
                if (objectJson.remindTimeFirst != null && objectJson.remindTimeSecond != null) {
                    // Saved times replace the 08:00 seed. Each is normalized by convertDateTime
                    // and then turned into a Calendar. A value that converts to null is skipped,
                    // so the list can hold fewer entries than the saved fields.
                    mListHourTime.clear()
                    DateTimeUtil.convertStringToCalendar(
                        DateTimeUtil.convertDateTime(
                            objectJson.remindTimeFirst ?: ""
                        )
                    )?.let { hourSecond ->
                        mListHourTime.add(
                            hourSecond
                        )
                    }
                    DateTimeUtil.convertStringToCalendar(
                        DateTimeUtil.convertDateTime(
                            objectJson.remindTimeSecond ?: ""
                        )
                    )?.let { hourFirst ->
                        mListHourTime.add(
                            hourFirst
                        )
                    }
                } else if (objectJson.remindTimeFirst != null && objectJson.remindTimeSecond == null) {
                    mListHourTime.clear()
                    DateTimeUtil.convertStringToCalendar(
                        DateTimeUtil.convertDateTime(
                            objectJson.remindTimeFirst ?: ""
                        )
                    )?.let { hourFirst ->
                        mListHourTime.add(
                            hourFirst
                        )
                    }
                } else if (objectJson.remindTimeFirst == null && objectJson.remindTimeSecond != null)
                    DateTimeUtil.convertStringToCalendar(
                        DateTimeUtil.convertDateTime(
                            objectJson.remindTimeSecond ?: ""
                        )
                    )?.let { hourSecond ->
                        mListHourTime.add(
                            hourSecond
                        )
                    }
                // Shows the restored times. setTextByHour lays out one or two slots depending on
                // the list size.
                setTextByHour()
                // With no saved end option, mEndDateSelect stays as it was (null on first load)
                // and the end label is cleared. handleRemindConfig then saves option 1.
                if (objectJson.remindTimeEndOption != null)
                    mEndDateSelect =
                        mListChooseEndDate.find { it.code == objectJson.remindTimeEndOption }
                // dayOfWeek is a comma list. Each part marks the dayInWeeks entry whose valueInt
                // prints the same. Example: "2,4" selects the entries with valueInt 2 and 4; parts
                // with no match are skipped.
                if (objectJson.dayOfWeek != null) {
                    val listDays = objectJson.dayOfWeek?.split(",")
                    listDays?.forEach { day ->
                        val itemDay =
                            dayInWeeks?.find { "${it?.valueInt}" == day } ?: return@forEach
                        itemDay.isSelected = true
                    }
                    dateAdapter?.notifyDataSetChanged()
                }
            }
            requireView().findViewById<TextView>(R.id.tvEndDate).text = mEndDateSelect?.option
            // xử lý phần người nhận
            val listSelected = mTaskRemindParam?.notificationSetting?.split(";")
            if (!listSelected.isNullOrEmpty()) {
                listSelected.forEach { selectedSetting ->
                    mListRecipients.find { selectedSetting == "${it.id}" }?.isSelect =
                        true
                }
                mListRecipients.find { it.id == EnumNotificationRecipients.ALL.code }?.isSelect =
                    mListRecipients.size - 1 == mListRecipients.count { it.isSelect && it.id != EnumNotificationRecipients.ALL.code }
            } else if (mTaskRemindParam?.state == null || mTaskRemindParam?.state == 1) {
                // With no stored recipients, a new setting (state null or 1) preselects the
                // SETTING_USER row. A saved setting leaves every row unselected.
                mListRecipients.find { it.id == EnumNotificationRecipients.SETTING_USER.code }?.isSelect =
                    true
            }
            mRecipientsAdapter?.notifyDataSetChanged()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Gom cấu hình nhắc theo kiểu lặp và danh sách người nhận vào mTaskRemindParam
     */
    internal fun handleRemindConfig(type: TaskRepeatTypeEnum) {
        // Builds a fresh RemindConfigObj from the current selections and stores its JSON in
        // mTaskRemindParam.remindConfig; it also rewrites notificationSetting. Edits to the repeat
        // section call it, and so does save. A type other than DATE, WEEK or MONTH still gets the
        // start, end and time fields, set on an empty object.
        var obj = RemindConfigObj()
        try {
            when (type) {
                // DATE and WEEK fill the same two slots: the repeat day count, then either a
                // literal "?" (DATE) or the selected week-day keys joined by "," (WEEK). Example:
                // keys "2" and "4" selected give "2,4"; no day selected gives an empty string.
                TaskRepeatTypeEnum.DATE -> {
                    obj = RemindConfigObj(null, null, null, null, null, mRemindConfig?.repeatDay, "?")
                }
                TaskRepeatTypeEnum.WEEK -> {
                    obj = RemindConfigObj(
                        null, null, null, null, null,
                        mRemindConfig?.repeatDay,
                        dayInWeeks?.filter { it?.isSelected == true }?.joinToString(",") { it.key ?: "" }
                    )
                }
                // MONTH leaves the day slots null. It passes the repeat month count, the
                // isDayOfMonth mode, the chosen day-of-month key, the weekday valueInt as text and
                // the week-of-month valueInt.
                TaskRepeatTypeEnum.MONTH -> {
                    obj = RemindConfigObj(
                        null, null, null, null, null, null, null,
                        mRemindConfig?.repeatMonth,
                        mRemindConfig?.isDayOfMonth,
                        dayInMonthSelected?.key,
                        remindByYearDay?.valueInt.toString(),
                        repeatByYearWeek?.valueInt
                    )
                }
                else -> {}
            }
            // The start option is 1 only when the selected popup entry has code 1. A selected code
            // 2, or no selection at all, saves 2. The end option falls back to 1 when no end entry
            // was chosen.
            val isStartOption = mListChooseStartDate.firstOrNull { it.isSelected }?.code == 1
            obj.remindTimeStartOption = if (isStartOption) 1 else 2
            obj.remindTimeStart = mRepeatEntity.startDate
            obj.remindTimeEndOption = mEndDateSelect?.code ?: 1
            // Times are saved by count. Two or more entries: the first and last go to
            // remindTimeFirst and remindTimeSecond. One entry: only remindTimeFirst. None:
            // remindTimeFirst is null. Example: [08:00, 17:30] saves both, each with the day its
            // Calendar was created on and the zone offset from the pattern.
            if (mListHourTime.size > 1) {
                if (mListHourTime.firstOrNull() != null) {
                    obj.remindTimeFirst = DateTimeUtil.convertDateToString(
                        mListHourTime.firstOrNull()?.time,
                        "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                    )
                } else {
                    obj.remindTimeFirst = null
                }
                if (mListHourTime.lastOrNull() != null) {
                    obj.remindTimeSecond = DateTimeUtil.convertDateToString(
                        mListHourTime.lastOrNull()?.time,
                        "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                    )
                } else {
                    obj.remindTimeSecond = null
                }
            } else if (mListHourTime.firstOrNull() != null) {
                obj.remindTimeFirst = DateTimeUtil.convertDateToString(
                    mListHourTime.firstOrNull()?.time,
                    "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                )
            } else {
                obj.remindTimeFirst = null
            }
            mTaskRemindParam.remindConfig = MISACommon.convertObjectToJson(obj)
            // Only concrete recipient ids are stored; ALL is left out. Example: ALL plus selected
            // rows with ids 2 and 5 give "2;5". This replaces the "id:minuteParam" form that a
            // recipient tap writes.
            mTaskRemindParam.notificationSetting = mListRecipients
                .filter { it.id != EnumNotificationRecipients.ALL.code && it.isSelect }
                .joinToString(";") { it.id.toString() }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * hàm load data từ parrent
     *
     */
    private fun initDefaultValue() {
        // Loads the presenter lists and default picks, builds the weekly day grid and the 50 week
        // cycles, and creates mRepeatEntity with repeatType 1. It runs once from initView, before
        // any method that reads mRepeatEntity, dayInWeeks or weekCycles.
        try {
            monthInYears = mPresenter.getListMonthInYear() ?: arrayListOf()
            monthInYearSelected = monthInYears.firstOrNull { it?.valueInt == mRemindConfig?.monthOfYear }
            weekInMonths = mPresenter.getListWeekInMonths()
            // These defaults come from the still-fresh mRemindConfig. handleRadioByWeekInMonth
            // later overwrites them from the saved JSON.
            repeatByYearWeek = mPresenter.getRemindDefaultByYearWeek(mRemindConfig?.weekOfMonth)
            remindByYearDay = mPresenter.getRemindByYearDayDefault(mRemindConfig?.dayOfWeekNumber)
            mRepeatEntity = TaskRepeatEntity(repeatType = 1)
            mDateCycleSelected = mPresenter.getDateCycleDefaultSelected(mRemindConfig?.repeatDay)
            mMonthCycleSelected = mPresenter.getMonthCycleDefaultSelected(mRemindConfig?.repeatMonth)
            dayInMonths = mPresenter.getListDayInMonth() ?: arrayListOf()
            // Falls back to the first day in the list when the config has no matching dayOfMonth.
            dayInMonthSelected =
                mPresenter.getListDayInMonth()?.firstOrNull { it?.key == mRemindConfig?.dayOfMonth }
                    ?: mPresenter.getListDayInMonth()?.firstOrNull()
            setTextByHour()
            // Tapping a day flips its isSelected flag, reserializes the config under the current
            // type (DATE when none is set) and redraws the grid.
            dateAdapter = DayInWeekAdapter(requireContext(), null, true) { s ->
                s?.let { s.isSelected = !s.isSelected }
                handleRemindConfig(mRepeatEntity.repeatTypeEnum ?: TaskRepeatTypeEnum.DATE)
                dateAdapter?.notifyDataSetChanged()
            }
            // The grid shows four days per row; its items from getListDayInWeek are set after the
            // adapter is attached.
            rvDayInWeek.layoutManager = GridLayoutManager(context, 4)
            rvDayInWeek.setHasFixedSize(true)
            rvDayInWeek.adapter = dateAdapter
            dayInWeeks = mPresenter.getListDayInWeek()
            dateAdapter?.setItems(dayInWeeks)
            // Uses the type just set on mRepeatEntity. The saved remindTimeType is applied later,
            // by handleDataDisplay.
            setViewByRepeatType()
            // Builds the WEEK cycle list. Each entry has key "$i", valueInt i, and a label made of
            // i and the lowercased week word. Example: i = 3 gives key "3", valueInt 3 and label
            // "3 " plus that word.
            for (i in 1..50) {
                weekCycles.add(ExtKeyPair("$i", i, "$i ${getString(TaskRepeatTypeEnum.WEEK.textId).toLowerCase()}"))
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    // Click handlers of the remind screen and the dialogs they open
    private fun initEvents() {
        requireView().findViewById<View>(R.id.ivBack).setOnClickListener {
            MISACommon.disableView(it)
            mActivity.onBackPressed()
        }
        // Edits the last reminder time. The dialog opens on the last time, and the last entry is
        // taken off the list. The picked time is appended unless its HH:mm matches a remaining
        // entry; then the removed entry goes back and the overlap toast shows. Example: [08:00,
        // 17:00] and a pick of 08:00 restores 17:00; a pick of 09:00 gives [08:00, 09:00].
        requireView().findViewById<View>(R.id.ivAddHourRemind).setOnClickListener {
            MISACommon.disableView(it)
            FormTimeDialog().setTitle(getString(R.string.remind_hour))
                .setShowDelete(false)
                .setHour(mListHourTime.lastOrNull()?.get(Calendar.HOUR_OF_DAY))
                .setMinute(mListHourTime.lastOrNull()?.get(Calendar.MINUTE))
                .setConsumer { hour, minute ->
                    if (hour != null && minute != null) {
                        val currentTime = Calendar.getInstance()
                        // The new Calendar is today with the picked hour and minute. Its seconds
                        // and milliseconds are those of the current moment, which is harmless
                        // because comparisons use HH:mm only.
                        currentTime[Calendar.HOUR_OF_DAY] = hour;currentTime[Calendar.MINUTE] =
                        minute
                        val removedLast = mListHourTime.lastOrNull()
                        CollectionUtils.removeLast(mListHourTime)
                        // A reminder hour that is already in the list is rejected
                        if (mListHourTime.count {
                                DateTimeUtil.convertDateToString(
                                    it.time,
                                    "HH:mm"
                                ) == DateTimeUtil.convertDateToString(currentTime.time, "HH:mm")
                            } > 0) {
                            removedLast?.let { mListHourTime.add(it) }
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
        // Remove buttons for the first and the last time slot. Both refresh the slots and
        // reserialize the config.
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
        // When the task has a start date, the user chooses from the popup options. Without one,
        // the date picker opens directly for a custom start.
        requireView().findViewById<View>(R.id.llDateStart).setOnClickListener {
            disableView(it)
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
        // Each repeat tab stores the type and its code, redraws the tabs, writes that type's JSON,
        // and only then calls handleDataDisplay, which reads the JSON back. Calling
        // handleDataDisplay first would restore values from the JSON of the previous state.
        requireView().findViewById<View>(R.id.tvDaily).setOnClickListener {
            disableView(it)
            mRepeatEntity.repeatTypeEnum = TaskRepeatTypeEnum.DATE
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
        // Picking a weekday and a week of the month switches the monthly mode to "by week"
        // (isDayOfMonth false). The day-of-month pick below switches it to "by date". Both redraw
        // the radio and update the JSON.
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
                    mRemindConfig?.dayOfMonth = pair?.key
                    setTextRepeatByMonth()
                    handleRemindConfig(
                        mRepeatEntity.repeatTypeEnum ?: TaskRepeatTypeEnum.DATE
                    )
                }.show(parentFragmentManager)
        }
        // The chosen month goes into mRemindConfig.monthOfYear, and its label is set directly from
        // the picked entry.
        requireView().findViewById<View>(R.id.llMonthInYear).setOnClickListener {
            MISACommon.disableView(it)
            disableView(it)
            TaskRepeatCycleDialog
                .newInstance(monthInYears, monthInYearSelected)
                .setTitle(getString(R.string.repeat_choose_month_title))
                .setConsumer { pair ->
                    monthInYearSelected = pair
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
        // The start and deadline checkboxes only flip their flag on mTaskRemindParam and redraw
        // the icon. The flags are saved as they stand, with no call to handleRemindConfig.
        requireView().findViewById<View>(R.id.llReminderDeadline).setOnClickListener {
            MISACommon.disableView(it)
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
        // Toggles the periodic time reminder and shows or hides its section, drawn the same way
        // handleDataDisplay draws it at init.
        view!!.findViewById<View>(R.id.ivReminderTime).setOnClickListener {
            MISACommon.disableView(it)
            mTaskRemindParam.isReminderTimeOptional = !mTaskRemindParam.isReminderTimeOptional
            view!!.findViewById<AppCompatImageView>(R.id.ivReminderTime)
                .setImageResource(
                    if (mTaskRemindParam.isReminderTimeOptional) R.drawable.ic_checklist_checked_v2 else R.drawable.ic_checklist_uncheck)
            view!!.findViewById<LinearLayout>(R.id.lnPeriodicReminders).visibility = if (mTaskRemindParam.isReminderTimeOptional) View.VISIBLE
            else View.GONE
        }

        // A null isremind counts as off, so the first tap turns it on.
        view!!.findViewById<View>(R.id.ivRemind).setOnClickListener {
            MISACommon.disableView(it)
            mTaskRemindParam.isremind = !(mTaskRemindParam.isremind == true)
            setupViewSwitchRemind()
        }

        // Save order: validate, then reserialize so remindConfig and notificationSetting match the
        // screen, then hand off to the presenter. Success comes back in saveSettingRemindSuccess.
        view!!.findViewById<View>(R.id.btnSave).setOnClickListener {
            MISACommon.disableView(it)
            if (!validateData()) return@setOnClickListener
            handleRemindConfig(mRepeatEntity.repeatTypeEnum ?: TaskRepeatTypeEnum.DATE)
            saveDataSetting()
        }

        view!!.findViewById<View>(R.id.imgBack).setOnClickListener {
            MISACommon.disableView(it)
            mActivity.onBackPressed()
        }

        // The bottom sheet gets the full preset list and the live selected list. The start variant
        // gets the start flag and the task start date; the deadline variant below gets the end
        // date. Results come back through the callback classes, which receive this fragment.
        view!!.findViewById<View>(R.id.llRemindStart).setOnClickListener {
            MISACommon.disableView(it)
            SelectReminderBottomSheet.newsInstance(
                mPresenter.getListSelectReminderBottomSheet(),
                mListRemindBeforeStartSelected,
                true,
                taskDetail?.startDate,
                null,
                StartRemindSelectCallback(this)
            ).show(parentFragmentManager)
        }

        view!!.findViewById<View>(R.id.llRemindDue).setOnClickListener {
            MISACommon.disableView(it)
            SelectReminderBottomSheet.newsInstance(
                mPresenter.getListSelectReminderBottomSheet(),
                mListRemindBeforeExpiresSelected,
                null,
                null,
                taskDetail?.endDate,
                ExpiresRemindSelectCallback(this)
            ).show(parentFragmentManager)
        }

        // Opens the cycle list for the current type. WEEK uses the local weekCycles and reads the
        // key as an Int ("3" gives 3). DATE and MONTH use presenter lists and valueInt. Other
        // types open nothing. The title joins the "cycle by" text with the lowercased type name.
        view!!.findViewById<View>(R.id.llRepeat).setOnClickListener {
            MISACommon.disableView(it)

            val dialog = when (mRepeatEntity.repeatTypeEnum) {
                TaskRepeatTypeEnum.DATE -> TaskRepeatCycleDialog.newInstance(mPresenter.getListDayCycle(), mDateCycleSelected)
                    .setConsumer {
                        mDateCycleSelected = it
                        setTextRepeatCycle(it)
                        mRemindConfig?.repeatDay = it?.valueInt
                        handleRemindConfig(mRepeatEntity.repeatTypeEnum ?: TaskRepeatTypeEnum.DATE)
                    }

                TaskRepeatTypeEnum.WEEK -> TaskRepeatCycleDialog.newInstance(weekCycles, weekCycleSelected)
                    .setConsumer {
                        weekCycleSelected = it
                        mRemindConfig?.repeatDay = it?.key?.toInt()
                        setTextRepeatCycle(it)
                        handleRemindConfig(mRepeatEntity.repeatTypeEnum ?: TaskRepeatTypeEnum.DATE)
                    }

                TaskRepeatTypeEnum.MONTH -> TaskRepeatCycleDialog.newInstance(mPresenter.getListMonthCycle(), mMonthCycleSelected)
                    .setConsumer {
                        mMonthCycleSelected = it
                        setTextRepeatCycle(it)
                        mRemindConfig?.repeatMonth = it?.valueInt
                        handleRemindConfig(mRepeatEntity.repeatTypeEnum ?: TaskRepeatTypeEnum.DATE)
                    }

                else -> null
            }
            dialog?.setTitle(getString(R.string.repeat_cycle_by) + " " + getString(mRepeatEntity.repeatTypeEnum?.textId ?: TaskRepeatTypeEnum.DATE.textId).lowercase())
                ?.show(parentFragmentManager)
        }

        // Adds another reminder time without replacing one. A time whose HH:mm is already in the
        // list is rejected with the overlap toast.
        view!!.findViewById<View>(R.id.llRemindHourTime).setOnClickListener {
            MISACommon.disableView(it)

            FormTimeDialog()
                .setTitle(getString(R.string.remind_hour))
                .setShowDelete(false)
                .setHour(mListHourTime.lastOrNull()?.get(Calendar.HOUR_OF_DAY))
                .setMinute(mListHourTime.lastOrNull()?.get(Calendar.MINUTE))
                .setConsumer { hour, minute ->
                    if (hour == null || minute == null) return@setConsumer
                    val calendar = Calendar.getInstance()
                    calendar.set(Calendar.HOUR_OF_DAY, hour)
                    calendar.set(Calendar.MINUTE, minute)

                    val isHourExist = mListHourTime.firstOrNull { DateTimeUtil.convertDateToString(it.time, "HH:mm") == DateTimeUtil.convertDateToString(calendar.time, "HH:mm") }
                    if (isHourExist != null) {
                        MISACommon.showToastError(mActivity, getString(R.string.work_reminder_hours_overlap))
                        return@setConsumer
                    }
                    mListHourTime.add(calendar)
                    setTextByHour()
                    handleRemindConfig(mRepeatEntity.repeatTypeEnum ?: TaskRepeatTypeEnum.DATE)
                }.show(parentFragmentManager)
        }
        // Edits the first reminder time; the dialog opens on its current hour and minute.
        edtTime.setOnClickListener {
            MISACommon.disableView(it)
            FormTimeDialog().setTitle(getString(R.string.remind_hour))
                .setShowDelete(false)
                .setHour(mListHourTime.firstOrNull()?.get(Calendar.HOUR_OF_DAY))
                .setMinute(mListHourTime.firstOrNull()?.get(Calendar.MINUTE)).setConsumer { hour, minute ->
                    if (hour == null || minute == null) return@setConsumer

                    val newCalendar = Calendar.getInstance().apply {
                        set(Calendar.HOUR_OF_DAY, hour)
                        set(Calendar.MINUTE, minute)
                    }

                    // xóa giờ đầu tiên
                    val removedFirst = mListHourTime.removeFirst()
                    // The first time is removed before the check, so re-picking the same value for
                    // it does not count as an overlap. If an overlap is found, the removed time is
                    // put back.
                    val isHoureExisted = mListHourTime.count {
                        DateTimeUtil.convertDateToString(it.time, "HH:mm") == DateTimeUtil.convertDateToString(
                            newCalendar.time, "HH:mm"
                        )
                    } > 0
                    if (isHoureExisted) {
                        mListHourTime.add(0, removedFirst)
                        MISACommon.showToastError(
                            mActivity, getString(R.string.work_reminder_hours_overlap)
                        )
                    } else {
                        // Inserting at index 0 keeps the edited time in the first slot.
                        mListHourTime.add(0, newCalendar)

                        setTextByHour()
                        handleRemindConfig(mRepeatEntity.repeatTypeEnum ?: TaskRepeatTypeEnum.DATE)
                    }
                }.show(parentFragmentManager)
        }
    }

    /**
     * khởi tạo danh sách người nhận thông báo
     */
    private fun initRcvRecipients() {
        // Fills the recipient list and its adapter. Tapping ALL gives every row its new state;
        // tapping any other row sets ALL to "every other row selected". Example: with ALL plus
        // three rows, selecting the last unselected one turns ALL on, and clearing any row turns
        // it off. Each tap also writes notificationSetting as "id:minuteParam" pairs joined by
        // ";"; handleRemindConfig replaces these with plain ids before saving.
        try {
            mListRecipients = mPresenter.getListNotificationRecipients()
            mRecipientsAdapter = NotificationRecipientsAdapter(mListRecipients, clickItemCallback = { item ->
                item.isSelect = !item.isSelect
                when (item.id) {
                    EnumNotificationRecipients.ALL.code -> {
                        if (item.isSelect) {
                            mListRecipients.forEach { it.isSelect = true }
                        } else {
                            mListRecipients.forEach { it.isSelect = false }
                        }
                    }

                    else -> {
                        mListRecipients.find { it.id == EnumNotificationRecipients.ALL.code }?.apply {
                            isSelect = (mListRecipients.size - 1) == mListRecipients.count {
                                it.isSelect && it.id != EnumNotificationRecipients.ALL.code
                            }
                        }
                    }
                }

                mTaskRemindParam.notificationSetting = mListRecipients.filter {
                    it.id != EnumNotificationRecipients.ALL.code && it.isSelect
                }.joinToString(";") {
                    "${it.id}:${it.minuteParam}"
                }

                mRecipientsAdapter?.notifyDataSetChanged()
            })
            rcvNotificationRecipients.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            rcvNotificationRecipients.adapter = mRecipientsAdapter
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * khởi tạo danh sách nhắc việc trước khi công việc hết hạn
     */
    private fun initRcvRemindBeforeExpires() {
        // Adapter over the live deadline list. Removing a preset drops every entry with its id;
        // removing an OPTION entry drops only the entries equal to it, so other custom times stay.
        // Afterwards listReminderDeadlineOption is rebuilt from the entries that have a
        // minuteParam. Example: remaining minuteParams 5 and 60 give "5;60".
        try {
            selectRemindBeforeExpiresAdapter =
                SelectRemindAdapter(mListRemindBeforeExpiresSelected, removeItemCallback = { item ->
                    if (item.id != EnumSelectReminderBottomSheet.OPTION.code) {
                        mListRemindBeforeExpiresSelected.removeAll {
                            it.id == item.id
                        }
                    } else {
                        mListRemindBeforeExpiresSelected.removeAll {
                            it == item
                        }
                    }

                    selectRemindBeforeExpiresAdapter?.notifyDataSetChanged()

                    mTaskRemindParam.listReminderDeadlineOption =
                        mListRemindBeforeExpiresSelected.filter { it.minuteParam != null }.joinToString(";") {
                            "${it.minuteParam}"
                        }

                    val listNoteOption =
                        this.mListRemindBeforeExpiresSelected.filter { it.id == EnumSelectReminderBottomSheet.OPTION.code }
                            .map { it.content.toString() }
                    if (listNoteOption.isNotEmpty()) {
                        // Only OPTION entries are serialized, as a JSON list of their content.
                        // When none remain, the value is cleared.
                        mTaskRemindParam.reminderDeadlineTime = MISACommon.convertObjectToJson(listNoteOption)
                    } else {
                        mTaskRemindParam.reminderDeadlineTime = null
                    }
                })
            rcvRemindBeforeTaskExpires.layoutManager =
                LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            rcvRemindBeforeTaskExpires.adapter = selectRemindBeforeExpiresAdapter

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * khởi tạo danh sách nhắc việc trước khi công việc bắt đầu
     */
    private fun initRcvRemindBeforeStart() {
        // Applies the same removal rules to the start list, rebuilding listReminderStartTimeOption
        // and reminderBeforeStartTime from what remains.
        try {
            selectRemindBeforeStartAdapter =
                SelectRemindAdapter(mListRemindBeforeStartSelected, removeItemCallback = { item ->
                    if (item.id != EnumSelectReminderBottomSheet.OPTION.code) {
                        mListRemindBeforeStartSelected.removeAll {
                            it.id == item.id
                        }
                    } else {
                        mListRemindBeforeStartSelected.removeAll {
                            it == item
                        }
                    }

                    selectRemindBeforeStartAdapter?.notifyDataSetChanged()

                    mTaskRemindParam.listReminderStartTimeOption =
                        mListRemindBeforeStartSelected.filter { it.minuteParam != null }.joinToString(";") {
                            "${it.minuteParam}"
                        }

                    val listNoteOption =
                        this.mListRemindBeforeStartSelected.filter { it.id == EnumSelectReminderBottomSheet.OPTION.code }
                            .map { it.content.toString() }
                    if (listNoteOption.isNotEmpty()) {
                        // Set while OPTION entries remain; otherwise the value is cleared.
                        mTaskRemindParam.reminderBeforeStartTime = MISACommon.convertObjectToJson(listNoteOption)
                    } else {
                        mTaskRemindParam.reminderBeforeStartTime = null
                    }
                })
            rcvRemindBeforeTaskStart.layoutManager =
                LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            rcvRemindBeforeTaskStart.adapter = selectRemindBeforeStartAdapter

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * An empty custom reminder list is sent as null, never as an empty string; isNullOrEmpty
     * covers both cases. The presenter's result comes back through saveSettingRemindSuccess.
     */
    private fun saveDataSetting() {
        try {
            if (mTaskRemindParam.reminderDeadlineTime.isNullOrEmpty()){
                mTaskRemindParam.reminderDeadlineTime = null
            }
            if (mTaskRemindParam.reminderBeforeStartTime.isNullOrEmpty()){
                mTaskRemindParam.reminderBeforeStartTime = null
            }

            mPresenter.saveSettingRemind(mTaskRemindParam)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Starts from the one-slot layout. With exactly two times, both slots show, each with a remove
     * icon. Any other non-empty size shows one slot with the first time, plus the add label.
     * Example: [08:00] fills slot 1 and shows the add label; [08:00, 17:30] fills both slots and
     * hides the label.
     */
    private fun setTextByHour() {

        requireView().findViewById<FrameLayout>(R.id.frRemindHour1).visible()
        requireView().findViewById<FrameLayout>(R.id.frRemindHour2).gone()
        requireView().findViewById<TextView>(R.id.tvAddTimeRemind).gone()
        if (mListHourTime?.isNotEmpty() == true) {
            if (mListHourTime?.size == 2) {
                requireView().findViewById<AppCompatImageView>(R.id.ivRemoveRemindHour1).visible()
                requireView().findViewById<AppCompatImageView>(R.id.ivRemoveRemindHour2).visible()
                requireView().findViewById<TextView>(R.id.tvAddTimeRemind).gone()
                requireView().findViewById<FrameLayout>(R.id.frRemindHour1).visible()
                requireView().findViewById<FrameLayout>(R.id.frRemindHour2).visible()
                requireView().findViewById<TextView>(R.id.tvRemindHour1).text = MISACommon.getTextHourFormat(mListHourTime?.firstOrNull()?.get(Calendar.HOUR_OF_DAY), mListHourTime?.firstOrNull()?.get(Calendar.MINUTE))
                requireView().findViewById<TextView>(R.id.tvRemindHour2).text = MISACommon.getTextHourFormat(mListHourTime?.lastOrNull()?.get(Calendar.HOUR_OF_DAY), mListHourTime?.lastOrNull()?.get(Calendar.MINUTE))
            } else {
                requireView().findViewById<AppCompatImageView>(R.id.ivRemoveRemindHour1).gone()
                requireView().findViewById<AppCompatImageView>(R.id.ivRemoveRemindHour2).gone()
                requireView().findViewById<TextView>(R.id.tvAddTimeRemind).visible()
                requireView().findViewById<FrameLayout>(R.id.frRemindHour1).visible()
                requireView().findViewById<FrameLayout>(R.id.frRemindHour2).gone()
                requireView().findViewById<TextView>(R.id.tvRemindHour1).text =
                    MISACommon.getTextHourFormat(
                        mListHourTime?.firstOrNull()?.get(Calendar.HOUR_OF_DAY),
                        mListHourTime?.firstOrNull()?.get(Calendar.MINUTE)
                    )
            }
        }
    }

    /**
     * Draws the monthly radio from isDayOfMonth: true selects "by date", false selects "by week",
     * and null leaves both icons as they are. Then it fills both labels from the current
     * selections.
     */
    private fun setTextRepeatByMonth() {
        if (mRemindConfig?.isDayOfMonth == true) {
            requireView().findViewById<AppCompatImageView>(R.id.ivRadioByWeekInMonth).setImageResource(R.drawable.ic_group_30384)
            requireView().findViewById<AppCompatImageView>(R.id.ivRadioByDateInMonth).setImageResource(R.drawable.ic_group_30383)
        } else if (mRemindConfig?.isDayOfMonth == false) {
            requireView().findViewById<AppCompatImageView>(R.id.ivRadioByWeekInMonth).setImageResource(R.drawable.ic_group_30383)
            requireView().findViewById<AppCompatImageView>(R.id.ivRadioByDateInMonth).setImageResource(R.drawable.ic_group_30384)
        }
        requireView().findViewById<TextView>(R.id.tvRemindByDateInMonthSelected).text = dayInMonthSelected?.textValue
        requireView().findViewById<TextView>(R.id.tvRemindByWeeKSelected).text = "${remindByYearDay?.textValue} ${repeatByYearWeek?.textValue?.lowercase()}"
    }

    /**
     * Sets the month label, using empty text when nothing is selected, then redraws the monthly
     * radio and labels.
     */
    private fun setTextRepeatByYear() {
        requireView().findViewById<TextView>(R.id.tvSelectMonthRemind).text = monthInYearSelected?.textValue.orEmpty()
        setTextRepeatByMonth()
    }


    /**
     * First hides every type-specific row and marks every tab unselected. Then it shows what the
     * current type needs: DATE shows the cycle and time rows, WEEK adds the day grid, and MONTH
     * adds the two monthly radios. The cycle and time rows are not part of the reset, and a type
     * outside these three leaves no tab selected.
     */
    private fun setViewByRepeatType() {
        requireView().findViewById<LinearLayout>(R.id.lnSelectMonthRemind).gone()
        requireView().findViewById<LinearLayout>(R.id.lnRadioByWeekInMonth).gone()
        requireView().findViewById<LinearLayout>(R.id.lnRadioByDateInMonth).gone()
        requireView().findViewById<RecyclerView>(R.id.rvDayInWeek).visibility = View.GONE

        requireView().findViewById<TextView>(R.id.tvRemindByDate).setBackgroundResource(R.drawable.border_radius_view)
        requireView().findViewById<TextView>(R.id.tvRemindByWeek).setBackgroundResource(R.drawable.border_radius_view)
        requireView().findViewById<TextView>(R.id.tvRemindByMonth).setBackgroundResource(R.drawable.border_radius_view)

        val textColorNormal = ContextCompat.getColor(getMActivity(), R.color.textBlack)
        val textColorSelected = ContextCompat.getColor(getMActivity(), R.color.white)
        requireView().findViewById<TextView>(R.id.tvRemindByDate).setTextColor(textColorNormal)
        requireView().findViewById<TextView>(R.id.tvRemindByWeek).setTextColor(textColorNormal)
        requireView().findViewById<TextView>(R.id.tvRemindByMonth).setTextColor(textColorNormal)

        when (mRepeatEntity.repeatTypeEnum) {
            TaskRepeatTypeEnum.DATE -> {
                setTextRepeatCycle(mDateCycleSelected)

                requireView().findViewById<LinearLayout>(R.id.lnRemindCycle).visible()
                requireView().findViewById<LinearLayout>(R.id.lnRemindTime).visible()
                requireView().findViewById<TextView>(R.id.tvRemindByDate).setBackgroundResource(R.drawable.bg_blue_radius_medium_selector)
                requireView().findViewById<TextView>(R.id.tvRemindByDate).setTextColor(textColorSelected)
            }
            TaskRepeatTypeEnum.WEEK -> {
                requireView().findViewById<TextView>(R.id.tvRemindByWeek).setBackgroundResource(R.drawable.bg_blue_radius_medium_selector)
                requireView().findViewById<TextView>(R.id.tvRemindByWeek).setTextColor(textColorSelected)
                requireView().findViewById<LinearLayout>(R.id.lnRemindCycle).visible()
                requireView().findViewById<LinearLayout>(R.id.lnRemindTime).visible()
                requireView().findViewById<RecyclerView>(R.id.rvDayInWeek).visible()
            }
            TaskRepeatTypeEnum.MONTH -> {
                setTextRepeatCycle(mMonthCycleSelected)
                requireView().findViewById<TextView>(R.id.tvRemindByMonth).setBackgroundResource(R.drawable.bg_blue_radius_medium_selector)
                requireView().findViewById<TextView>(R.id.tvRemindByMonth).setTextColor(textColorSelected)
                requireView().findViewById<LinearLayout>(R.id.lnRemindCycle).visible()
                requireView().findViewById<LinearLayout>(R.id.lnRemindTime).visible()
                requireView().findViewById<RecyclerView>(R.id.rvDayInWeek).gone()
                requireView().findViewById<LinearLayout>(R.id.lnRadioByWeekInMonth).visible()
                requireView().findViewById<LinearLayout>(R.id.lnRadioByDateInMonth).visible()
            }
            else -> {
            }
        }
    }

    /**
     * The "choose from date" prompt shows when the task has a start date and the selected start
     * option is not code 2, including when nothing is selected. A custom date (code 2) or a task
     * without a start date hides it.
     */
    internal fun setVisibleTextFromDate(){
        try {
            if(taskDetail?.startDate != null){
                if(mListChooseStartDate.firstOrNull { it.isSelected }?.code != 2){
                    requireView().findViewById<TextView>(R.id.tvChooseFromDate).visible()
                }else{
                    requireView().findViewById<TextView>(R.id.tvChooseFromDate).gone()
                }
            }else{
                requireView().findViewById<TextView>(R.id.tvChooseFromDate).gone()
            }
        }catch (e : Exception){
            MISACommon.handleException(e)
        }
    }

    /**
     * Shows the chip list when it has entries, and the prompt when it is empty. It is internal, so
     * code outside the class that changes the list can redraw it.
     */
    internal fun setupViewSelectRemindBeforeExpires(){
        try {
            if(mListRemindBeforeExpiresSelected.isNotEmpty()){
                requireView().findViewById<TextView>(R.id.tvChooseRemindExpires).gone()
                requireView().findViewById<RecyclerView>(R.id.rcvRemindBeforeTaskExpires).visible()
            }else{
                requireView().findViewById<TextView>(R.id.tvChooseRemindExpires).visible()
                requireView().findViewById<RecyclerView>(R.id.rcvRemindBeforeTaskExpires).gone()
            }
        }catch (e : Exception){
            MISACommon.handleException(e)
        }
    }

    internal fun setupViewSelectRemindBeforeStart(){
        try {
            if(mListRemindBeforeStartSelected.isNotEmpty()){
                requireView().findViewById<TextView>(R.id.tvChooseRemindStart).gone()
                requireView().findViewById<RecyclerView>(R.id.rcvRemindBeforeTaskStart).visible()
            }else{
                requireView().findViewById<TextView>(R.id.tvChooseRemindStart).visible()
                requireView().findViewById<RecyclerView>(R.id.rcvRemindBeforeTaskStart).gone()
            }
        }catch (e : Exception){
            MISACommon.handleException(e)
        }
    }

    /**
     * đổi trạng thái bật/tắt thông báo
     */
    private fun setupViewSwitchRemind(){
        // The elvis operator binds before ==, so isremind decides and isRemind is read only when
        // isremind is null; both null count as off. On: the switch-on icon, full alpha and
        // viewContainer gone. Off: the container dimmed to 0.5 and viewContainer shown.
        try {
            ivSwitchRemind.setImageResource(if (mTaskRemindParam.isremind ?: mTaskRemindParam.isRemind == true) R.drawable.ic_switch_on_main_blue else R.drawable.ic_swich_off)
            lnRemindContainer.alpha = if (mTaskRemindParam.isremind ?: mTaskRemindParam.isRemind == true) 1f else 0.5f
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
        // Opens the picker on the current range value. The picked Calendar is written to
        // timeRange, to the ISO string on mRepeatEntity and to the dd/MM/yyyy label. For the
        // start, mRepeatEntity.startDate is what handleRemindConfig saves as remindTimeStart.
        DialogChooseSingleDate()
            .setCurrentDate(if(isChooseEnd) mRepeatEntity.timeRange?.endDate else mRepeatEntity.timeRange?.startDate)
            .setTitle(getString(if(isChooseEnd) R.string.end_date else R.string.start_date))
            .setConsumer { calendar ->
                try {
                    if(isChooseEnd){
                        mRepeatEntity.timeRange?.endDate = calendar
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
        // The tapped entity replaces the list entry at its position, becomes mEndDateSelect and
        // sets the end label. The popup is as wide as the screen minus the _64sdp dimension and
        // drops below the tapped view.
        try {
            val popup = FilterProjectCountPopup(mActivity)
            popup.setOnClickFilterPopup(object : FilterProjectCountPopup.OnClickFilterPopup {
                override fun onClickFilterPopup(entity: ObjectPopup, position: Int) {
                    try {
                        mListChooseEndDate[position] = entity
                        mEndDateSelect = entity
                        tvEndDate.text = mEndDateSelect?.option
                    } catch (e: Exception) {
                        MISACommon.handleException(e)
                    }
                }
            })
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
        // Code 2 opens the date picker for a custom start and stops there. Any other option resets
        // the start to the task's own start date and redraws the label and prompt. Example:
        // choosing code 1 after a custom date brings back the task start date.
        try {
            val popup = FilterProjectCountPopup(mActivity)
            popup.setOnClickFilterPopup(object : FilterProjectCountPopup.OnClickFilterPopup {
                override fun onClickFilterPopup(entity: ObjectPopup, position: Int) {
                    try {
                        mListChooseStartDate[position] = entity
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
        // Runs the checks in order; the first failure shows its toast and returns false. With end
        // option code 1, the task end must be strictly after the start, so equal instants fail.
        // WEEK needs at least one day, and at least one time is required. With two or more times,
        // first and last may not share an HH:mm. At least one recipient must be selected, ALL
        // included. An exception also returns false.
        try {
            if(mEndDateSelect?.code == 1){
                if(taskDetail?.endDate != null && (DateTimeUtil.convertStringToCalendar(taskDetail?.endDate)?.timeInMillis ?: 0L) <= (DateTimeUtil.convertStringToCalendar(mRepeatEntity.startDate)?.timeInMillis ?: 0L)){
                    MISACommon.showToastError(mActivity, getString(R.string.task_remind_fromdate_enddate))
                    return false
                }
            }
            if(mRepeatEntity.repeatTypeEnum == TaskRepeatTypeEnum.WEEK && dayInWeeks?.count {data -> data?.isSelected == true} == 0){
                MISACommon.showToastError(mActivity, getString(R.string.please_choose_something_from_the_week))
                return false
            }
            if(mListHourTime.isEmpty()){
                MISACommon.showToastError(mActivity, getString(R.string.please_select_a_reminder_time))
                return false
            }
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
            // The inner try keeps the default TaskRemindParam(true) when the saved setting cannot
            // be parsed.
            try {
                mTaskRemindParam = Gson().fromJson(
                    arguments?.getString(KEY_TASK_REMIND_SETTING),
                    TaskRemindParam::class.java
                )
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
            // A setting without a state is new: it becomes state 1 with isremind on. Any existing
            // state becomes 2, which the restore methods treat as a saved setting.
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
            // Seeds one default reminder time of 08:00 today. handleRadioByWeekInMonth replaces it
            // when the saved config has a first time.
            Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 8)
                set(Calendar.MINUTE, 0)
                mListHourTime.add(this)
            }
            try {
                mTaskID = arguments?.getInt(KEY_TASK_ID)
                taskDetail = Gson().fromJson(arguments?.getString(KEY_TASK), TaskDetailEntity::class.java)
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
            // Call order matters. Recipients and defaults must exist before the restore calls at
            // the end. mRepeatEntity is set in initDefaultValue before anything reads it.
            // handleEnableRemindStart and handleEnableRemindExpires run before handleDataDisplay,
            // so for a saved setting handleDataDisplay redraws their icons from the saved flags.
            initEvents()
            initRcvRecipients()
            initDefaultValue()
            setTextRepeatByYear()
            initRcvRemindBeforeStart()
            initRcvRemindBeforeExpires()
            setupViewSelectRemindBeforeStart()
            setupViewSelectRemindBeforeExpires()
            // The id from the arguments overrides any taskID held in the saved setting.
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
        // Builds a presenter bound to this view, with its own CompositeDisposable.
        return TaskRemindPresenter(this, CompositeDisposable())
    }

    /**
     * hiển thị chu kỳ lặp lại
     */
    private fun setTextRepeatCycle(it: ExtKeyPair?) {
        // A null pair clears the cycle text.
        tvRemindCycle.text = it?.textValue
    }

    /**
     * Posts the saved parameter as a TaskRemindEvent on the default EventBus, shows the success
     * text and returns to the previous screen.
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
         * Serializes the task and the setting with Gson. A null task or setting is written as the
         * JSON text "null", which reads back as null.
         */
        fun newBundle(task: TaskDetailEntity?, taskID: Int, taskRemindInfo: TaskRemindParam?): Bundle {
            val bundle = Bundle()
            bundle.putString(KEY_TASK, Gson().toJson(task))
            bundle.putInt(KEY_TASK_ID, taskID)
            bundle.putString(KEY_TASK_REMIND_SETTING, Gson().toJson(taskRemindInfo))
            return bundle
        }

        /**
         * Passes the setting JSON as given and no task, so taskDetail stays null and both the
         * start and deadline rows are greyed out. A null id is stored as 0.
         */
        @JvmStatic
        fun newInstance(
            value: String?,
            taskId: Int?,
        ) = TaskRemindFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_TASK_REMIND_SETTING, value)
                putInt(KEY_TASK_ID, taskId ?: 0)
            }
        }

        /**
         * Copies only id, name, project and end date into a TaskDetailEntity. It passes no setting
         * and no id, so mTaskID reads back as 0. A null task leaves the bundle empty.
         */
        @JvmStatic
        fun newInstanceHomePage(
            mTaskDetail: TaskEntity?
        ) = TaskRemindFragment().apply {
            arguments = Bundle().apply {
                mTaskDetail?.let {
                    putString(
                        KEY_TASK,
                        Gson().toJson(TaskDetailEntity(taskID = it.taskID, taskName = it.taskName, projectID = it.projectID, endDate = it.endDate))
                    )
                }
            }
        }
    }
}
