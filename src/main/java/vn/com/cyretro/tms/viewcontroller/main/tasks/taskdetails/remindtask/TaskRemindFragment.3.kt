package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.GridLayoutManager
import java.util.Calendar
import kotlinx.android.synthetic.main.bottom_sheet_repeate_task.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.ExtKeyPair
import vn.com.cyretro.tms.entity.enums.TaskRepeatTypeEnum
import vn.com.cyretro.tms.entity.project.member.ObjectPopup
import vn.com.cyretro.tms.entity.taskremind.NotificationRecipientsObj
import vn.com.cyretro.tms.entity.taskremind.RemindConfigObj
import vn.com.cyretro.tms.entity.taskremind.TaskRemindParam
import vn.com.cyretro.tms.entity.tasks.TaskRepeatConfigEntity
import vn.com.cyretro.tms.entity.tasks.TaskRepeatEntity
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.repeates.adapters.DayInWeekAdapter

/**
 * Bottom-sheet fragment for editing a task reminder. Every user change is written back into
 * mTaskRemindParam through handleRemindConfig, so the parameter always reflects the last
 * interaction.
 */
class TaskRemindFragment : BaseFragment<ITaskRemind.ITaskRemindPresenter>(), ITaskRemind.ITaskRemindView {

    private val mListHourTime = ArrayList<Calendar>()
    private var mEndDateSelect: ObjectPopup? = null
    private var mRemindConfig: TaskRepeatConfigEntity? = TaskRepeatConfigEntity()
    private var mDateCycleSelected: ExtKeyPair? = null
    private var mMonthCycleSelected: ExtKeyPair? = null
    private var monthInYearSelected: ExtKeyPair? = null
    private var remindByYearDay: ExtKeyPair? = null
    private var repeatByYearWeek: ExtKeyPair? = null
    private var dateAdapter: DayInWeekAdapter? = null
    private var weekInMonths: java.util.ArrayList<ExtKeyPair>? = null
    private var dayInWeeks: java.util.ArrayList<ExtKeyPair>? = null
    private var dayInMonths: java.util.ArrayList<ExtKeyPair> = java.util.ArrayList<ExtKeyPair>()
    private var dayInMonthSelected: ExtKeyPair? = null
    private lateinit var mRepeatEntity: TaskRepeatEntity
    private var monthInYears: java.util.ArrayList<ExtKeyPair> = java.util.ArrayList<ExtKeyPair>()
    private val mListRecipients: ArrayList<NotificationRecipientsObj> = ArrayList()
    private var mTaskRemindParam: TaskRemindParam = TaskRemindParam(true)
    private val weekCycles = ArrayList<ExtKeyPair>()
    private val mListChooseStartDate = ArrayList<ObjectPopup>()

    override fun getLayoutId(): Int {
        return R.layout.bottom_sheet_repeate_task
    }

    override fun initArguments() {
        super.initArguments()
        arguments?.let {
            mRemindConfig = it.getSerializable(IntentConstant.KEY_DATA) as? TaskRepeatConfigEntity
            // The arguments must hold a TaskRemindParam under KEY_DATA_2. This cast is not a safe
            // cast, so a missing or different value throws. The cast above instead yields null,
            // and then the defaults below are skipped.
            mTaskRemindParam = it.getSerializable(
                IntentConstant.KEY_DATA_2
            ) as TaskRemindParam
            // Each null field gets a default so later reads have a value: repeat type DATE,
            // repeatDay 1, repeatMonth 1, monthType YEAR, isDayOfMonth true, dayOfMonth 1. Fields
            // that already hold a value are left alone.
            mRemindConfig?.let { remind ->
                if (remind.repeatType == null) {
                    remind.repeatType = TaskRepeatTypeEnum.DATE.code.toInt()
                }
                if (remind.repeatDay == null) {
                    remind.repeatDay = 1
                }
                if (remind.repeatMonth == null) {
                    remind.repeatMonth = 1
                }
                if (remind.monthType == null) {
                    remind.monthType = TaskDateRepeatEnum.YEAR.code
                }
                if (remind.isDayOfMonth == null) {
                    remind.isDayOfMonth = true
                }
                if (remind.dayOfMonth == null) {
                    remind.dayOfMonth = 1
                }
            }
        }
    }

    override fun getPresenter(): ITaskRemind.ITaskRemindPresenter {
        return TaskRemindPresenter(requireContext())
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // The order matters. initDefaultValue creates mRepeatEntity (lateinit), and initLocalValue
        // reads it. The listeners in initEvents only touch it when clicked. If any step throws,
        // the steps after it are skipped and the exception goes to handleException.
        try {
            mPresenter.getListColor()
            initEvents()
            initDefaultValue()
            initLocalValue()
            initTimeOption()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Gom cấu hình nhắc theo kiểu lặp và danh sách người nhận vào mTaskRemindParam
     */
    private fun handleRemindConfig(type: TaskRepeatTypeEnum) {
        // Starts empty. For a type other than DATE, WEEK or MONTH (for example YEAR), only the
        // time fields set further down are filled.
        var obj = RemindConfigObj()
        try {
            when (type) {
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
            // Option 1 applies only when the selected popup item has code 1. No selection, or any
            // other code, sends 2.
            val isStartOption = mListChooseStartDate.firstOrNull { it.isSelected }?.code == 1
            obj.remindTimeStartOption = if (isStartOption) 1 else 2
            // mRepeatEntity is lateinit. Calling this before initDefaultValue throws, and the
            // catch below then leaves mTaskRemindParam unchanged.
            obj.remindTimeStart = mRepeatEntity.startDate
            // Falls back to end option 1 when no end option has been chosen.
            obj.remindTimeEndOption = mEndDateSelect?.code ?: 1
            // With two or more times, the first and last go to the two slots. With exactly one,
            // only the first slot is set and the second keeps its constructed value. With none,
            // the first slot is null.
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
            // Recipient ids are sent without the ALL entry and only when selected, joined with
            // ";". Selected ids 3 and 7 give "3;7", and no selection gives "".
            mTaskRemindParam.remindConfig = MISACommon.convertObjectToJson(obj)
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
        try {
            // A null list from the presenter becomes empty, so the firstOrNull and forEach calls
            // on monthInYears never see null.
            monthInYears = mPresenter.getListMonthInYear() ?: arrayListOf()
            monthInYearSelected = monthInYears.firstOrNull { it?.valueInt == mRemindConfig?.monthOfYear }
            weekInMonths = mPresenter.getListWeekInMonths()
            repeatByYearWeek = mPresenter.getRemindDefaultByYearWeek(mRemindConfig?.weekOfMonth)
            remindByYearDay = mPresenter.getRemindByYearDayDefault(mRemindConfig?.dayOfWeekNumber)
            // This is the only place mRepeatEntity is created. Anything that calls
            // handleRemindConfig must run after this line.
            mRepeatEntity = TaskRepeatEntity(repeatType = 1)
            mDateCycleSelected = mPresenter.getDateCycleDefaultSelected(mRemindConfig?.repeatDay)
            mMonthCycleSelected = mPresenter.getMonthCycleDefaultSelected(mRemindConfig?.repeatMonth)
            dayInMonths = mPresenter.getListDayInMonth() ?: arrayListOf()
            // When no entry's key matches the configured dayOfMonth, the first entry of the list
            // is used instead.
            dayInMonthSelected =
                mPresenter.getListDayInMonth()?.firstOrNull { it?.key == mRemindConfig?.dayOfMonth }
                    ?: mPresenter.getListDayInMonth()?.firstOrNull()
            setTextByHour()
            // Toggles the tapped day, rebuilds the parameter with the new selection, then redraws
            // the grid.
            dateAdapter = DayInWeekAdapter(requireContext(), null, true) { s ->
                s?.let { s.isSelected = !s.isSelected }
                handleRemindConfig(mRepeatEntity.repeatTypeEnum ?: TaskRepeatTypeEnum.DATE)
                dateAdapter?.notifyDataSetChanged()
            }
            rvDayInWeek.layoutManager = GridLayoutManager(context, 4)
            rvDayInWeek.setHasFixedSize(true)
            rvDayInWeek.adapter = dateAdapter
            dayInWeeks = mPresenter.getListDayInWeek()
            dateAdapter?.setItems(dayInWeeks)
            setViewByRepeatType()
            // Builds 50 cycle entries. Entry 3 has key "3", value 3 and the text "3 " followed by
            // the lowercased week label. Entries are appended, so each run of this method adds
            // another 50.
            for (i in 1..50) {
                weekCycles.add(ExtKeyPair("$i", i, "$i ${getString(TaskRepeatTypeEnum.WEEK.textId).toLowerCase()}"))
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }


    /**
     * hàm load dữ liệu local từ parrent
     *
     */
    private fun initLocalValue() {
        try {
            // gán giá trị default của parrent chuyển qua vào
            mTaskRemindParam.let {
                // nếu không phải là task của cá nhân thì show phần viê nhắc nhở cho ban lãnh đạo + người liên quan
                mPresenter.mProjectID?.let { id ->
                    if (id != EMPTY_PROJECT) {
                        initListRecipients(mTaskRemindParam.taskID)
                    }
                }
                checkRemindSwitchState(it.isReminder)

                it.notificationSetting?.let { it1 -> getRecipientsIsSelect(it1) }

                // An unknown or null code falls back to type 1.
                mRepeatEntity.repeatType = getRepeatTypeEnumByCode(mRemindConfig?.repeatType)?.code ?: 1
                if (mRemindConfig?.isDailyRemind == true) {
                    mRepeatEntity.repeatType = 1
                }
                // The daily flag is cleared only when both other flags are explicitly false. A
                // null flag does not match false, so the daily flag then stays set.
                if (mRemindConfig?.isDailyRemind == true &&
                    mRemindConfig?.isDayAfter == false &&
                    mRemindConfig?.isRepeateYear == false
                ) {
                    mRemindConfig?.isDailyRemind = false
                }
                context?.let { ctx ->
                    check1st2ndWeekDayMonth()
                    checkRemindBeforeStartType()
                }
                check1st2ndDayMonth()
                buildTimeEndOption()
                buildRemindCycle()
                // Both branches set repeatType to 2. This replaces the value chosen above before
                // handleRemindConfig reads repeatTypeEnum below.
                if (mRemindConfig?.isDayOfMonth == true) {
                    mRepeatEntity.repeatType = 2
                    mRepeatEntity.isDayOfMonth = true
                    mRepeatEntity.dayOfMonth = mRemindConfig?.dayOfMonth
                } else {
                    mRepeatEntity.repeatType = 2
                    mRepeatEntity.isDayOfMonth = false
                    mRepeatEntity.monthOfYear = mRemindConfig?.dayOfMonth
                    mRepeatEntity.daysOfWeek = mRemindConfig?.dayOfWeek
                    mRepeatEntity.weelOfMonth = mRemindConfig?.weelOfMonth
                }
                mRepeatEntity.isDayAfter = mRemindConfig?.isDayAfter
                mRepeatEntity.isRepeateYear = mRemindConfig?.isRepeateYear ?: false
                // Runs after every mRepeatEntity field above is filled, so the first parameter
                // built reflects the loaded config.
                handleRemindConfig(mRepeatEntity.repeatTypeEnum ?: TaskRepeatTypeEnum.DATE)
                when (mRepeatEntity.repeatTypeEnum) {
                    TaskRepeatTypeEnum.DATE -> {
                        getDaysOfWeeks(mRemindConfig?.daysOfWeeks)
                        ivRemindByDate.setImageResource(R.drawable.ic_selected)
                        ivRemindByWeek.setImageResource(R.drawable.ic_unselected)
                        ivRemindByMonth.setImageResource(R.drawable.ic_unselected)
                    }
                    TaskRepeatTypeEnum.WEEK -> {
                        getDaysOfWeeks(mRemindConfig?.daysOfWeeks)
                        ivRemindByDate.setImageResource(R.drawable.ic_unselected)
                        ivRemindByWeek.setImageResource(R.drawable.ic_selected)
                        ivRemindByMonth.setImageResource(R.drawable.ic_unselected)
                    }
                    TaskRepeatTypeEnum.MONTH -> {
                        ivRemindByDate.setImageResource(R.drawable.ic_unselected)
                        ivRemindByWeek.setImageResource(R.drawable.ic_unselected)
                        ivRemindByMonth.setImageResource(R.drawable.ic_selected)
                        // Only false selects the second month option. True or null select the
                        // first.
                        when (mRepeatEntity.monthOfYear) {
                            false -> {
                                ivRemindMonthTwo.setImageResource(R.drawable.ic_selected)
                                ivRemindMonthOne.setImageResource(R.drawable.ic_unselected)
                            }
                            else -> {
                                ivRemindMonthOne.setImageResource(R.drawable.ic_selected)
                                ivRemindMonthTwo.setImageResource(R.drawable.ic_unselected)
                            }
                        }
                    }
                    TaskRepeatTypeEnum.YEAR -> {
                        getDaysOfWeeks(mRemindConfig?.daysOfWeeks)
                        checkRadioByYearGroup(R.id.rbRemindYearDayMonth)
                        ivRemindByDate.setImageResource(R.drawable.ic_unselected)
                        ivRemindByWeek.setImageResource(R.drawable.ic_unselected)
                        ivRemindByMonth.setImageResource(R.drawable.ic_unselected)
                    }
                    else -> {}
                }

                // Called again so the text reflects the repeat entity as filled above, not the
                // defaults shown in initDefaultValue.
                setTextByHour()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }


    private fun initTimeOption() {
        try {
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    private fun initEvents() {
        try {
            // Makes the status bar white while this panel is shown.
            mActivity.window.statusBarColor = Color.parseColor("#ffffff")
            tvCancel.setOnClickListener {
                closePanel()
            }
            tvConfirm.setOnClickListener {
                returnDataToParent()
            }
            // đóng form chọn
            ivClose.setOnClickListener {
                closePanel()
            }
            lnSelectRemindBeforeStart.setOnClickListener {
                hideKeyboardView()
                showPopup {
                    addObjectPopup(
                        mListChooseStartDate,
                        width = WindowManager.LayoutParams.MATCH_PARENT

                    )
                    setOnItemPopupClickListener { index, _ ->
                        updateIsSelectObjectPopup(
                            index,
                            mListChooseStartDate
                        )
                        buildRemindBeforeStartOption()
                    }
                }
            }

            lnRemindBeforeTaskExpires.setOnClickListener {
                // A null setting is treated as true the first time the row is tapped.
                if (mRemindConfig?.isNotRemiderBeforeEnd == null) {
                    mRemindConfig?.isNotRemiderBeforeEnd = true
                }
                hideKeyboardView()
                buildRemindBeforeEndOption()

                handleRemindConfig(TaskRepeatTypeEnum.DATE)
            }
            lnRemindCycle.setOnClickListener {
                hideKeyboardView()
                showPopup {
                    addPopupData(weekCycles)
                    setOnItemPopupClickListener { _, _ ->
                        buildRemindCycle()
                        // The end-time row is visible only when the config's repeatType is 1.
                        lnTimeEnd.visibility = if (mRemindConfig?.repeatType != 1) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        }
                        handleRemindConfig(TaskRepeatTypeEnum.DATE)
                    }
                }
            }
            tvAddTimeRemind.setOnClickListener {
                lnAddTimeRemind.visibility = View.VISIBLE
                mRepeatEntity.repeatTypeEnum = TaskRepeatTypeEnum.DATE
                handleRemindConfig(mRepeatEntity.repeatTypeEnum!!)
                when (mRepeatEntity.repeatTypeEnum) {
                    TaskRepeatTypeEnum.DATE -> dateAdapter?.setItems(dayInWeeks)
                    TaskRepeatTypeEnum.WEEK -> dateAdapter?.setItems(dayInWeeks)
                    else -> {}
                }
                ivCirclePoint.visibility = View.VISIBLE
                lnAddTimeRemind.visibility = View.VISIBLE
                tvAddTimeRemind.visibility = View.GONE
                tvRemindHour1.text = TimeUtils.getTimaTamDunga()
                // Each tap appends the current time. handleRemindConfig sends the first and last
                // entries of this list.
                mListHourTime.add(Calendar.getInstance())
            }
            tvRemindHour1.setOnClickListener {
                TimePickerDialogUtils.showTimePickerDialog(
                    activity = mActivity,
                    parentView = layoutDialogChooseTimeStart,
                    maxDateCalendar = null,
                    minDateCalendar = null,
                    currentDateCalendar = mListHourTime[0]
                ) { dateTime ->
                    if (dateTime != null) {
                        // This needs at least one entry in mListHourTime, which the add-time
                        // button provides.
                        mListHourTime[0].time = dateTime
                        tvRemindHour1.text = TimeUtils.getHourTimeFromLong(dateTime)
                        handleRemindConfig(mRepeatEntity.repeatTypeEnum ?: TaskRepeatTypeEnum.DATE)
                    }
                }
            }
            tvRemindHour2.setOnClickListener {
                TimePickerDialogUtils.showTimePickerDialog(
                    activity = mActivity,
                    parentView = layoutDialogChooseTimeStart,
                    maxDateCalendar = null,
                    minDateCalendar = if (mListHourTime[0].timeInMillis <= Calendar.getInstance().timeInMillis) Calendar.getInstance() else null,
                    currentDateCalendar = mListHourTime[0]
                ) { dateTime ->
                    if (dateTime != null) {
                        // This needs a second entry in mListHourTime.
                        mListHourTime[1].time = dateTime
                        tvRemindHour2.text = TimeUtils.getHourTimeFromLong(dateTime)
                        handleRemindConfig(mRepeatEntity.repeatTypeEnum ?: TaskRepeatTypeEnum.DATE)
                    }
                }
            }
            // Removing the first time resets the config to type 1 and clears all three reminder
            // flags along with the times.
            ivRemoveRemindHour1.setOnClickListener {
                mRemindConfig?.repeatType = 1
                mRemindConfig?.isDailyRemind = false
                mRemindConfig?.isDayAfter = false
                mRemindConfig?.isRepeateYear = false
                mListHourTime.clear()
                tvRemindHour1.text = ""
                tvRemindHour2.text = ""
                checkVisibilityAddTimeRemind()
            }
            ivRemoveRemindHour2.setOnClickListener {
                // Removes the last time, which is the one shown as the second hour. The list must
                // not be empty here.
                mListHourTime.removeAt(mListHourTime.size - 1)
                tvRemindHour2.text = ""
                tvRemindHour2.visibility = View.GONE
                ivRemoveRemindHour2.visibility = View.GONE
                handleRemindConfig(mRepeatEntity.repeatTypeEnum ?: TaskRepeatTypeEnum.DATE)
            }

            lnStartDate.setOnClickListener { v: View? ->
                if (mListChooseStartDate[1].isSelected) {
                    DatePickerDialogUtils.showDatePickerDialog(
                        activity = mPresenter.mActivity,
                        parentView = layoutDialogChooseTimeStart,
                        maxDateCalendar = null,
                        minDateCalendar = if (Calendar.getInstance().before(mRepeatEntity.startDate)) {
                            Calendar.getInstance()
                        } else {
                            null
                        },
                        currentDateCalendar = mRepeatEntity.startDate
                    ) {
                        mRepeatEntity.startDate = it
                        tvStartDate.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_calendar_new,
                            0,
                            R.drawable.ic_arr_down, 0
                        )
                        tvStartDate.text = it?.let { it1 ->
                            DateTimeUtil.convertDateToString(
                                it1.time,
                                "dd/MM/yyyy"
                            )
                        }
                        handleRemindConfig(mRepeatEntity.repeatTypeEnum ?: TaskRepeatTypeEnum.DATE)
                    }
                    tvEndDate.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_calendar_gray,
                        0,
                        R.drawable.ic_arr_down, 0
                    )
                } else {
                    tvStartDate.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_calendar_gray,
                        0,
                        R.drawable.ic_arr_down, 0
                    )
                    tvEndDate.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_calendar_new,
                        0,
                        R.drawable.ic_arr_down, 0
                    )
                }

            }
            lnEndDate.setOnClickListener { v: View? ->
                if (mListChooseStartDate[2].isSelected) {
                    DatePickerDialogUtils.showDatePickerDialog(
                        activity = mPresenter.mActivity,
                        parentView = layoutDialogChooseTimeStart,
                        maxDateCalendar = null,
                        minDateCalendar = mRepeatEntity.startDate ?: Calendar.getInstance(),
                        currentDateCalendar = mRepeatEntity.endDate
                    ) {
                        mRepeatEntity.endDate = it
                        tvEndDate.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_calendar_new,
                            0,
                            R.drawable.ic_arr_down, 0
                        )
                        tvEndDate.text = it?.let { it1 ->
                            DateTimeUtil.convertDateToString(
                                it1.time,
                                ""
                            )
                        }
                        handleRemindConfig(mRepeatEntity.repeatTypeEnum ?: TaskRepeatTypeEnum.DATE)
                    }
                    tvStartDate.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_calendar_gray,
                        0,
                        R.drawable.ic_arr_down, 0
                    )
                } else {
                    tvStartDate.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_calendar_new,
                        0,
                        R.drawable.ic_arr_down, 0
                    )
                    tvEndDate.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_calendar_gray,
                        0,
                        R.drawable.ic_arr_down, 0
                    )
                }
            }
            tvRemindByDate.setOnClickListener {
                ivRemindByDate.setImageResource(R.drawable.ic_selected)
                ivRemindByWeek.setImageResource(R.drawable.ic_unselected)
                ivRemindByMonth.setImageResource(R.drawable.ic_unselected)
                mRepeatEntity.isRepeateYear = false
                mRepeatEntity.repeatTypeEnum = TaskRepeatTypeEnum.DATE
                handleRemindConfig(mRepeatEntity.repeatTypeEnum ?: TaskRepeatTypeEnum.DATE)
                setViewByRepeatType()
                dateAdapter?.setItems(dayInWeeks)
            }
            // lặp lại

            tvRemindByWeek.setOnClickListener {
                ivRemindByDate.setImageResource(R.drawable.ic_unselected)
                ivRemindByWeek.setImageResource(R.drawable.ic_selected)
                ivRemindByMonth.setImageResource(R.drawable.ic_unselected)
                mRepeatEntity.isRepeateYear = false
                mRepeatEntity.repeatTypeEnum = TaskRepeatTypeEnum.WEEK
                handleRemindConfig(mRepeatEntity.repeatTypeEnum ?: TaskRepeatTypeEnum.WEEK)
                setViewByRepeatType()
                dateAdapter?.setItems(dayInWeeks)

            }
            tvRemindByMonth.setOnClickListener {
                ivRemindByDate.setImageResource(R.drawable.ic_unselected)
                ivRemindByWeek.setImageResource(R.drawable.ic_unselected)
                ivRemindByMonth.setImageResource(R.drawable.ic_selected)
                mRepeatEntity.isRepeateYear = false
                mRepeatEntity.repeatTypeEnum = TaskRepeatTypeEnum.MONTH
                handleRemindConfig(mRepeatEntity.repeatTypeEnum ?: TaskRepeatTypeEnum.MONTH)
                setViewByRepeatType()
            }
            lnRadioByWeekInMonth.setOnClickListener {
                mRepeatEntity.monthOfYear = false
                handleRemindConfig(mRepeatEntity.repeatTypeEnum ?: TaskRepeatTypeEnum.DATE)
                ivRemindMonthOne.setImageResource(R.drawable.ic_selected)
                ivRemindMonthTwo.setImageResource(R.drawable.ic_unselected)
            }

            lnRadioByDateInMonth.setOnClickListener {
                mRepeatEntity.monthOfYear = true
                ivRemindMonthTwo.setImageResource(R.drawable.ic_selected)
                ivRemindMonthOne.setImageResource(R.drawable.ic_unselected)
                handleRemindConfig(mRepeatEntity.repeatTypeEnum ?: TaskRepeatTypeEnum.DATE)
            }

            lnSelectMonthRemind.setOnClickListener {
                hideKeyboardView()
                showPopup {
                    if (mRemindConfig?.isDayOfMonth == null) {
                        mRemindConfig?.isDayOfMonth = true

                    }
                    // When monthOfYear is true, the popup lists days and the tapped index is
                    // stored as dayOfMonth as is. The month list below stores index + 1.
                    if (mRepeatEntity.monthOfYear == true) {
                        addObjectPopup(
                            dayInMonths
                        )
                        setOnItemPopupClickListener { index, _ ->
                            mRemindConfig?.dayOfMonth = index



                            handleRemindConfig(mRepeatEntity.repeatTypeEnum ?: TaskRepeatTypeEnum.DATE)
                            setTextByHour()
                        }
                    } else {
                        addPopupData(monthInYears)
                        setOnItemPopupClickListener { index, _ ->
                            dayInMonths.forEach { it.isSelected = it.key == (index + 1).toString() }
                            mRepeatEntity.monthOfYear = true
                            mRemindConfig?.dayOfMonth = index + 1
                            mRemindConfig?.monthType = TaskDateRepeatEnum.MONTH.code
                            handleRemindConfig(mRepeatEntity.repeatTypeEnum ?: TaskRepeatTypeEnum.DATE)
                            setTextByHour()

                        }
                    }
                }
            }

            lnReminderDeadline.setOnClickListener {
                // isDailyRemind, isDayAfter and isRepeateYear are mutually exclusive. Turning one
                // on clears the other two. The icon shows the new state, so a flag that was on
                // shows as unselected.
                val isDailyRemind = mRemindConfig?.isDailyRemind == true
                mRemindConfig?.isDailyRemind = isDailyRemind.not()
                mRemindConfig?.isDayAfter = false
                mRemindConfig?.isRepeateYear = false
                ivReminderDeadline?.setImageResource(
                    when (isDailyRemind) {
                        true -> R.drawable.ic_unselected
                        else -> R.drawable.ic_selected
                    }
                )
                tvConfirm.isEnabled = true
                handleRemindConfig(mRepeatEntity.repeatTypeEnum ?: TaskRepeatTypeEnum.DATE)
            }

            lnReminderStart.setOnClickListener {
                val isDailyRemind = mRemindConfig?.isDayAfter == true
                mRemindConfig?.isDayAfter = isDailyRemind.not()
                mRemindConfig?.isDailyRemind = false
                mRemindConfig?.isRepeateYear = false
                ivReminderStart?.setImageResource(
                    when (isDailyRemind) {
                        true -> R.drawable.ic_unselected
                        else -> R.drawable.ic_selected
                    }
                )
                tvConfirm.isEnabled = true
                handleRemindConfig(mRepeatEntity.repeatTypeEnum ?: TaskRepeatTypeEnum.DATE)
            }


            lnReminderTime.setOnClickListener {
                val isRepeateYear = mRemindConfig?.isRepeateYear == true
                mRemindConfig?.isRepeateYear = isRepeateYear.not()
                mRemindConfig?.isDailyRemind = false
                mRemindConfig?.isDayAfter = false
                ivReminderTime?.setImageResource(
                    when (isRepeateYear) {
                        true -> R.drawable.ic_unselected
                        else -> R.drawable.ic_selected
                    }
                )
                tvConfirm.isEnabled = true
                handleRemindConfig(mRepeatEntity.repeatTypeEnum ?: TaskRepeatTypeEnum.DATE)
            }
            ivSwitchRemind.setOnClickListener {
                // This only flips the switch and its display. The remind config JSON is not
                // rebuilt here.
                mTaskRemindParam.isReminder = mTaskRemindParam.isReminder.not()
                checkRemindSwitchState(mTaskRemindParam.isReminder)
                tvConfirm.isEnabled = true
            }

            // chặn sự kiện click xuyên qua vùng chứa
            viewContainer.setOnClickListener {
            }

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }


}
