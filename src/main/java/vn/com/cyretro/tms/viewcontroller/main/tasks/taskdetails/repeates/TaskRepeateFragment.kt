/*
 * Shows and edits how a task repeats: by day, week, month or year, with a cycle length, a day or
 * week position in the month, a month of the year, start and end dates, a time, and which task
 * fields repeat. initView wires the clicks, reads the task id and asks the presenter for the
 * stored repeat. The presenter answers through getRepeatSuccess, which keeps a copy, fills
 * defaults and selections in initDefaultValue and redraws. Dialog callbacks write choices into
 * both the selection fields and repeatConfig. On confirm, updateRepeat builds a fresh config from
 * repeatConfig for the chosen type and hands it to the presenter; updateSuccess then posts a
 * TaskRepeatEvent and closes the activity.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.repeates

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import de.greenrobot.event.EventBus
import java.util.Calendar
import kotlinx.android.synthetic.main.fragment_task_repeate.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.ExtKeyPair
import vn.com.cyretro.tms.entity.RangeDateTimeEntity
import vn.com.cyretro.tms.entity.enums.DayInWeekEnum
import vn.com.cyretro.tms.entity.enums.TaskRepeatTypeEnum
import vn.com.cyretro.tms.entity.enums.WeekInMonthEnum
import vn.com.cyretro.tms.entity.tasks.TaskRepeatConfigEntity
import vn.com.cyretro.tms.entity.tasks.TaskRepeatEntity
import vn.com.cyretro.tms.entity.tasks.TaskRepeatSettingEntity
import vn.com.cyretro.tms.eventbus.TaskRepeatEvent
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.viewcontroller.main.dialogs.DialogChooseSingleDate
import vn.com.cyretro.tms.viewcontroller.main.dialogs.FormTimeDialog
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.repeates.adapters.DayInWeekAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.repeates.dialogs.TaskRepeatByYearSelectWeekInMonthDialog
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.repeates.dialogs.TaskRepeatCycleDialog
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.repeates.dialogs.TaskRepeatSettingDialog

/**
 * Màn hình Lặp lại
 */
class TaskRepeateFragment : BaseFragment<ITaskRepeatePresenter>(), ITaskRepeateView {

    override fun getLayoutId(): Int = R.layout.fragment_task_repeate
    /**
     * Assigned only in getRepeatSuccess; every click handler that reads it relies on the presenter
     * having answered first.
     */
    internal lateinit var repeatEntity: TaskRepeatEntity
    lateinit var dateAdapter: DayInWeekAdapter
    private var taskID: Int? = null
    private var repeatConfig: TaskRepeatConfigEntity? = null
    private var repeatSetting: TaskRepeatSettingEntity? = null
    /**
     * Snapshot built in getRepeatSuccess from the loaded entity's values; updateRepeat sends it
     * instead of repeatEntity when the switch is off.
     */
    var repeatEntityLocal: TaskRepeatEntity? = null

    //region dữ liệu view
    private var dayInWeeks: ArrayList<ExtKeyPair>? = null
    /**
     * Option lists filled once in initDefaultValue's prerequisite initDataView; the matching
     * *Selected fields below hold the entry currently chosen from each.
     */
    private var dateCycles: ArrayList<ExtKeyPair> = arrayListOf()
    private var monthCycles: ArrayList<ExtKeyPair> = arrayListOf()
    private var yearCycles: ArrayList<ExtKeyPair> = arrayListOf()
    private var dayInMonths: ArrayList<ExtKeyPair> = arrayListOf()
    private var monthInYears: ArrayList<ExtKeyPair> = arrayListOf()
    private var weekInMonths: ArrayList<ExtKeyPair>? = null

    private var dateCycleSelected: ExtKeyPair? = null
    private var monthCycleSelected: ExtKeyPair? = null
    private var yearCycleSelected: ExtKeyPair? = null
    private var repeatByYearDay: ExtKeyPair? = null
    private var repeatByYearWeek: ExtKeyPair? = null
    private var monthInYearSelected: ExtKeyPair? = null
    private var dayInMonthSelected: ExtKeyPair? = null
    /**
     * Repeat time; the time dialog edits this Calendar in place and updateRepeat passes it to
     * setHourTime.
     */
    private var hourTime: Calendar? = null

    //endregion
    companion object {
        private const val KEY_ID = "KEY_ID"
        /**
         * getBundleData reads this with getInt and a default of -1, so a null id arrives as -1 and
         * closes the screen.
         */
        fun newBundle(id: Int?): Bundle {
            return bundleOf(KEY_ID to id)
        }
    }

    override fun initView(view: View) {
        mActivity.window.statusBarColor = Color.parseColor("#ffffff")
        initClick()
        getBundleData()
        // Back closes without calling the presenter, so unsaved edits are dropped.
        ivBack.setOnClickListener {
            disableView(it)
            mActivity.finish()
        }
        initDataView()
        // The toggle flips isSelected on the item itself; updateRepeat later builds the weekly day
        // list from the isSelected flags of dayInWeeks, the list given to this adapter in
        // initDefaultValue.
        dateAdapter = DayInWeekAdapter(context!!, null, consumer = { d ->
            if (d != null) {
                d.isSelected = !d.isSelected
            }
            dateAdapter.notifyDataSetChanged()
        })
        // Four day cells per row.
        rvDayInWeek.layoutManager = GridLayoutManager(context, 4)
        rvDayInWeek.setHasFixedSize(true)
        rvDayInWeek.adapter = dateAdapter
    }

    /**
     * Khởi tạo data cho view
     */
    private fun initDataView() {
        // 1 until 31 yields 1 to 30, so day cycles run from "1 <day text>" to "30 <day text>"; a
        // stored repeatDay outside this range matches no entry in initDefaultValue.
        for (i in 1 until 31) {
            dateCycles.add(
                ExtKeyPair(
                    key = i.toString(),
                    valueInt = i,
                    textValue = "$i ${getString(TaskRepeatTypeEnum.DATE.textId).toLowerCase()}"
                )
            )
        }
        // Month cycles 1 to 12.
        for (i in 1 until 13) {
            monthCycles.add(
                ExtKeyPair(
                    key = i.toString(),
                    valueInt = i,
                    textValue = "$i ${getString(TaskRepeatTypeEnum.MONTH.textId).toLowerCase()}"
                )
            )
        }
        // Year cycles 1 to 10.
        for (i in 1 until 11) {
            yearCycles.add(
                ExtKeyPair(
                    key = i.toString(),
                    valueInt = i,
                    textValue = "$i ${getString(TaskRepeatTypeEnum.YEAR.textId).toLowerCase()}"
                )
            )
        }
        // Days of the month 1 to 30 carry no valueInt; they are matched and saved by key, so
        // picking day 7 stores "7" through setDayOfMonth.
        for (i in 1 until 31) {
            dayInMonths.add(
                ExtKeyPair(
                    key = i.toString(),
                    textValue = "$i",
                    isDayNumber = true
                )
            )
        }
        // Extra end-of-month entry whose key "L" is what setDayOfMonth receives when it is picked.
        dayInMonths.add(ExtKeyPair(key = "L", textValue = getString(R.string.day_end_of_month), isDayNumber = true))

        // Months of the year, shown as month text then number, saved by valueInt through
        // setMonthOfYear.
        for (i in 1 until 13) {
            monthInYears.add(
                ExtKeyPair(
                    key = i.toString(),
                    valueInt = i,
                    textValue = "${getString(TaskRepeatTypeEnum.MONTH.textId)} $i"
                )
            )
        }
        // One entry per DayInWeekEnum value; valueInt from getCodeInt is the number matched
        // against stored day strings and joined into the weekly list.
        dayInWeeks = DayInWeekEnum.values().map {
            ExtKeyPair(key = it.code, valueInt = it.getCodeInt(), textValue = getString(it.textId))
        } as ArrayList<ExtKeyPair>?
        weekInMonths = WeekInMonthEnum.values().map {
            // Week-of-month entries, matched against getWeekOfMonth by valueInt.
            ExtKeyPair(key = it.code, valueInt = it.getCodeInt(), textValue = getString(it.textId))
        } as ArrayList<ExtKeyPair>?
    }

    /**
     * set event
     */
    @SuppressLint("SetTextI18n")
    private fun initClick() {

        // Setting isChecked in getRepeatSuccess also fires this when the state changes, writing
        // back the value just loaded.
        swActive.setOnCheckedChangeListener { _, b ->
            repeatEntity.setIsRepeat(if (b) 1 else 0)
        }


        tvConfirm.setOnClickListener {
            disableView(it)
            updateRepeat()
        }

        lnStartDate.setOnClickListener {
            disableView(it)
            showFormDate(false)
        }

        lnEndDate.setOnClickListener {
            disableView(it)
            showFormDate(true)
        }

        // Picks the cycle dialog for the current type; WEEK and any other type give null, so no
        // dialog opens. Each callback stores the choice in its selection field for redraws and in
        // repeatConfig, which updateRepeat copies from.
        lnRepeatCycle.setOnClickListener {
            disableView(it)
            when (repeatEntity.getRepeatTypeEnum()) {
                TaskRepeatTypeEnum.DATE -> {
                    TaskRepeatCycleDialog.newInstance(dateCycles, dateCycleSelected)
                        .setConsumer { s ->
                            dateCycleSelected = s
                            setTextRepeatCycle(s)
                            repeatConfig?.setRepeatDay(s?.valueInt)
                        }
                }
                TaskRepeatTypeEnum.MONTH -> {
                    TaskRepeatCycleDialog.newInstance(monthCycles, monthCycleSelected)
                        .setConsumer { s ->
                            monthCycleSelected = s
                            setTextRepeatCycle(s)
                            repeatConfig?.setRepeatMonth(s?.valueInt)
                        }
                }
                TaskRepeatTypeEnum.YEAR -> {
                    TaskRepeatCycleDialog.newInstance(yearCycles, yearCycleSelected)
                        .setConsumer { s ->
                            yearCycleSelected = s
                            setTextRepeatCycle(s)
                            repeatConfig?.setRepeatYear(s?.valueInt)
                        }
                }
                else -> null
            }?.apply {
                // Title is the "repeat cycle by" text plus the lowercased type name, falling back
                // to DATE's text when no type is set.
                this.setTitle("${getString(R.string.repeat_cycle_by)} ${getString((repeatEntity.getRepeatTypeEnum() ?: TaskRepeatTypeEnum.DATE).textId).toLowerCase()}")
                    ?.show(fragmentManager!!)
            }
        }

        //chọn tháng với lặp lại theo năm
        lnSelectMonthRepeat.setOnClickListener {
            disableView(it)
            // Month picker for yearly repeats; the choice goes to monthOfYear and the label
            // directly.
            TaskRepeatCycleDialog.newInstance(monthInYears, monthInYearSelected)
                .setTitle(getString(R.string.repeat_choose_month_title))
                .setConsumer { s ->
                    monthInYearSelected = s
                    repeatConfig?.setMonthOfYear(s?.valueInt)
                    tvSelectMonthRepeat.text = s?.textValue
                }.show(fragmentManager!!)
        }

        // The four type buttons only change the type and redraw; choices made for other types stay
        // in repeatConfig, so switching back shows them again.
        tvRepeatByDate.setOnClickListener {
            disableView(it)
            repeatEntity.setRepeatTypeEnum(TaskRepeatTypeEnum.DATE)
            setViewByRepeatType()
        }

        tvRepeatByWeek.setOnClickListener {
            disableView(it)
            repeatEntity.setRepeatTypeEnum(TaskRepeatTypeEnum.WEEK)
            setViewByRepeatType()
        }

        tvRepeatByMonth.setOnClickListener {
            disableView(it)
            repeatEntity.setRepeatTypeEnum(TaskRepeatTypeEnum.MONTH)
            setViewByRepeatType()
        }

        tvRepeatByYear.setOnClickListener {
            disableView(it)
            repeatEntity.setRepeatTypeEnum(TaskRepeatTypeEnum.YEAR)
            setViewByRepeatType()
        }

        lnRadioByWeekInMonth.setOnClickListener {
            // Choosing a weekday and week of the month turns the month/year option to week-based;
            // the weekday is stored as text, so valueInt 2 becomes "2", and a missing day stores
            // an empty string.
            disableView(it)
            // chọn theo thứ trong tuần
            TaskRepeatByYearSelectWeekInMonthDialog.newInstance(
                dateSelected = repeatByYearDay,
                weekSelected = repeatByYearWeek
            )
                .setConsumer { day, week ->
                    repeatConfig?.setIsDayOfMonth(false)
                    repeatByYearDay = day
                    repeatByYearWeek = week
                    repeatConfig?.setDayOfWeekNumber((day?.valueInt ?: "").toString())
                    repeatConfig?.setWeekOfMonth(week?.valueInt)
                    setTextRepeatByMonth()
                }.show(fragmentManager!!)
        }

        lnRadioByDateInMonth.setOnClickListener {
            // Choosing a calendar day turns the option to day-based and stores the entry key,
            // either a number or "L".
            disableView(it)
            // Chọn ngày
            TaskRepeatCycleDialog.newInstance(dayInMonths, dayInMonthSelected)
                .setTitle(getString(R.string.repeat_choose_day_title))
                .setConsumer { s ->
                    repeatConfig?.setIsDayOfMonth(true)
                    dayInMonthSelected = s
                    repeatConfig?.setDayOfMonth(s?.key)
                    setTextRepeatByMonth()
                }.show(fragmentManager!!)
        }

        lnRepeatSetting.setOnClickListener {
            // Passes the current setting's data and field list into the dialog and writes the
            // dialog's results back to repeatSetting, which updateRepeat attaches to the entity.
            disableView(it)
            // cập nhập dữ liệu sẽ lặp lại
            TaskRepeatSettingDialog().setRepeatByData(repeatSetting?.getRepeatData())
                .setRepeatComponent(repeatSetting?.getFieldList())
                .setConsumer { d, components ->
                    repeatSetting?.setRepeatData(d)
                    repeatSetting?.setFieldList(components)
                }.show(fragmentManager!!)
        }

        lnRepeatTime.setOnClickListener {
            // Shows the stored hour and minute; a pick is applied only when both are non-null, and
            // only to an existing hourTime Calendar.
            disableView(it)
            // chọn giờ
            FormTimeDialog()
                .setTitle(getString(R.string.title_repeat_time))
                .setShowDelete(false)
                .setHour(hourTime?.get(Calendar.HOUR_OF_DAY))
                .setMinute(hourTime?.get(Calendar.MINUTE))
                .setConsumer { hour, minute ->
                    if (hour != null && minute != null) {
                        hourTime?.set(Calendar.HOUR_OF_DAY, hour)
                        hourTime?.set(Calendar.MINUTE, minute)
                        setTextByHour()
                    }
                }.show(fragmentManager!!)
        }
    }

    /**
     * Builds a new config holding only the fields of the chosen type, so values left in
     * repeatConfig for other types are not sent. With the switch off it sends the load-time
     * snapshot instead.
     */
    private fun updateRepeat() {
        // kiểm tra active có đang hoat động k
        val config = TaskRepeatConfigEntity()
        if (swActive.isChecked) {
            when (repeatEntity.getRepeatTypeEnum()) {
                TaskRepeatTypeEnum.DATE -> {
                    config.setRepeatDay(repeatConfig?.getRepeatDay())
                    // DATE repeats send the literal "?" as the day-of-week value.
                    config.setDayOfWeek("?")
                }
                TaskRepeatTypeEnum.WEEK -> {
                    // WEEK repeats always use cycle 1 and a comma list of selected day numbers,
                    // e.g. days with valueInt 2, 4 and 6 give "2,4,6"; no selection gives an empty
                    // string.
                    config.setRepeatDay(1)
                    val days = dayInWeeks?.filter { it.isSelected }?.joinToString(",") {
                        it.valueInt.toString()
                    }
                    config.setDayOfWeek(days)
                }
                TaskRepeatTypeEnum.MONTH -> {
                    config.setRepeatMonth(repeatConfig?.getRepeatMonth())
                    config.setIsDayOfMonth(repeatConfig?.getIsDayOfMonth())
                    // isDayOfMonth is never defaulted in initDefaultValue, so with no stored value
                    // the user must pick one of the two month options before saving; otherwise a
                    // toast shows and nothing is sent.
                    if (config.getIsDayOfMonth() == null) {
                        showToastError(getString(R.string.error_choose_day_of_month))
                        return
                    }
                    // Only the fields of the picked option are copied: day-of-month for true,
                    // weekday number and week of month for false.
                    if (config.getIsDayOfMonth() == true) {
                        config.setDayOfMonth(repeatConfig?.getDayOfMonth())
                    } else {
                        config.setDayOfWeekNumber(repeatConfig?.getDayOfWeekNumber())
                        config.setWeekOfMonth(repeatConfig?.getWeekOfMonth())
                    }
                }
                // Same as MONTH with the month of the year added and the year cycle in place of
                // the month cycle.
                TaskRepeatTypeEnum.YEAR -> {
                    config.setRepeatYear(repeatConfig?.getRepeatYear())
                    config.setMonthOfYear(repeatConfig?.getMonthOfYear())
                    config.setIsDayOfMonth(repeatConfig?.getIsDayOfMonth())
                    if (config.getIsDayOfMonth() == null) {
                        showToastError(getString(R.string.error_choose_day_of_month))
                        return
                    } else {
                        if (config.getIsDayOfMonth() == true) {
                            config.setDayOfMonth(repeatConfig?.getDayOfMonth())
                        } else {
                            config.setDayOfWeekNumber(repeatConfig?.getDayOfWeekNumber())
                            config.setWeekOfMonth(repeatConfig?.getWeekOfMonth())
                        }
                    }
                }
                else -> {}
            }
            // Time and config are attached only on the active path.
            repeatEntity.setHourTime(hourTime)
            repeatEntity.setRepeatConfig(config)
            // Field names are stored as one ";"-separated string and handled here as a list.
            val fieldRepeat = repeatSetting?.getFieldReapeat()?.split(";") as ArrayList<String>
            // nếu có AssigneeID mà chưa có AssigneeName, AssigneeEmail, AssigneeJobPositionName thì thêm vào,
            // nếu không có AssigneeID thì bỏ các trường này
            if (fieldRepeat.contains("AssigneeID")) {
                if (!fieldRepeat.any {
                        it == "AssigneeName" || it == "AssigneeEmail" || it == "AssigneeJobPositionName"
                    }) {
                    repeatSetting?.setFieldReapeat((repeatSetting?.getFieldReapeat() ?: "") + ";AssigneeName;AssigneeEmail;AssigneeJobPositionName")
                }
            } else {
                fieldRepeat.removeIf {
                    it == "AssigneeName" || it == "AssigneeEmail" || it == "AssigneeJobPositionName"
                }
                repeatSetting?.setFieldReapeat(fieldRepeat.joinToString(";"))
            }
            repeatEntity.setRepeatSetting(repeatSetting)
            mPresenter.updateRepeat(repeatEntity)
        } else {
            // Only the switch state is carried over to the snapshot, so other edits made on screen
            // are not sent.
            repeatEntityLocal?.setIsRepeat(repeatEntity.getIsRepeat())
            mPresenter.updateRepeat(repeatEntityLocal)
        }
    }

    /**
     * Called by the presenter after a save; the event carries the switch state and task id.
     */
    override fun updateSuccess() {
        showToastError(getString(R.string.update_success))
        EventBus.getDefault().post(TaskRepeatEvent(swActive.isChecked, taskID))
        mActivity.finish()
    }

    override fun getPresenter(): ITaskRepeatePresenter {
        return TaskRepeatePresenter(this, compositeDisposable)
    }

    /**
     * A null result creates a new entity for this task with isRepeat 1, so a task without a stored
     * repeat opens with the switch on.
     */
    override fun getRepeatSuccess(repeatEntity: TaskRepeatEntity?) {
        this.repeatEntity = repeatEntity ?: TaskRepeatEntity(taskID = taskID, isRepeat = 1)
        // Snapshot taken before initDefaultValue fills defaults, used by updateRepeat when the
        // switch is off.
        repeatEntityLocal = this.repeatEntity.let {
            TaskRepeatEntity(
                it.getTaskRepeatID(),
                it.getStartDate(),
                it.getEndDate(),
                it.getRepeatType(),
                it.getTaskID(),
                it.RepeatConfig,
                it.getRepeatTime(),
                it.getSettingRepeat(),
                it.getIsRepeat(),
                it.getState()
            )
        }
        // Must run before the redraw calls below, which read the selection fields it sets.
        initDefaultValue()
        swActive.isChecked = this.repeatEntity.getIsRepeat() == 1
        setViewByRepeatType()
        setTextDate(this.repeatEntity.getTimeRange())
        setTextRepeatByYear()
        setTextByHour()
    }

    private fun setTextByHour() {
        // Both parts are null when hourTime is null; formatting that case is left to
        // getTextHourFormat.
        tvRepeatHour.text = MISACommon.getTextHourFormat(hourTime?.get(Calendar.HOUR_OF_DAY), hourTime?.get(Calendar.MINUTE))
    }

    private fun setTextDate(timeRange: RangeDateTimeEntity?) {
        // Day/month/four-digit-year text for both ends of the range; a missing range passes null
        // times.
        tvStartDate.text = DateTimeUtil.convertDateToString(timeRange?.getStartDate()?.time, "dd/MM/yyyy")
        tvEndDate.text = DateTimeUtil.convertDateToString(timeRange?.getEndDate()?.time, "dd/MM/yyyy")
    }

    /**
     * Gán text chu kỳ lặp lại
     */
    private fun setTextRepeatCycle(it: ExtKeyPair?) {
        tvRepeatCycle.text = it?.textValue
    }

    /**
     * Gán text lặp lại: hằng năm vào tháng:
     */
    @SuppressLint("SetTextI18n")
    private fun setTextRepeatByYear() {
        tvSelectMonthRepeat.text = monthInYearSelected?.textValue ?: ""
        setTextRepeatByMonth()
    }

    /**
     * Gán text chọn lặp lại theo ngày theo tháng
     */
    @SuppressLint("SetTextI18n")
    private fun setTextRepeatByMonth() {
        // Swaps the same two drawables between the two option rows; when isDayOfMonth is still
        // null neither icon is changed.
        if (repeatConfig?.getIsDayOfMonth() == true) {
            ivRadioByWeekInMonth.setImageResource(R.drawable.ic_group_30384)
            ivRadioByDateInMonth.setImageResource(R.drawable.ic_group_30383)
        } else if (repeatConfig?.getIsDayOfMonth() == false) {
            ivRadioByWeekInMonth.setImageResource(R.drawable.ic_group_30383)
            ivRadioByDateInMonth.setImageResource(R.drawable.ic_group_30384)
        }
        tvRepeatByDateInMonthSelected.text = dayInMonthSelected?.textValue
        // Weekday text followed by the lowercased week-of-month text.
        tvRepeatByWeeKSelected.text = "${repeatByYearDay?.textValue} ${repeatByYearWeek?.textValue?.toLowerCase()}"
    }

    /**
     * Resets every type-dependent view to hidden or unselected, then enables only what the current
     * type uses: WEEK shows the day grid and hides the cycle row, MONTH shows both month options,
     * YEAR adds the month row. WEEK and unknown types leave the cycle text blank.
     */
    private fun setViewByRepeatType() {
        lnSelectMonthRepeat.visibility = View.GONE
        lnRadioByWeekInMonth.visibility = View.GONE
        lnRadioByDateInMonth.visibility = View.GONE
        lnRepeatCycle.visibility = View.VISIBLE
        rvDayInWeek.visibility = View.GONE
        tvRepeatCycle.text = ""
        val backGroundUnselect = R.drawable.bg_background_radius_medium_selector
        val backGroundSelect = R.drawable.bg_blue_radius_medium_selector
        tvRepeatByDate.setBackgroundResource(backGroundUnselect)
        tvRepeatByWeek.setBackgroundResource(backGroundUnselect)
        tvRepeatByMonth.setBackgroundResource(backGroundUnselect)
        tvRepeatByYear.setBackgroundResource(backGroundUnselect)
        val textColorSelect = ContextCompat.getColor(mActivity, R.color.white)
        val textColorUnselect = ContextCompat.getColor(mActivity, R.color.textBlack)
        tvRepeatByDate.setTextColor(textColorUnselect)
        tvRepeatByWeek.setTextColor(textColorUnselect)
        tvRepeatByMonth.setTextColor(textColorUnselect)
        tvRepeatByYear.setTextColor(textColorUnselect)
        when (repeatEntity.getRepeatTypeEnum()) {
            TaskRepeatTypeEnum.DATE -> {
                setTextRepeatCycle(dateCycleSelected)
                tvRepeatByDate.setBackgroundResource(backGroundSelect)
                tvRepeatByDate.setTextColor(textColorSelect)
            }
            TaskRepeatTypeEnum.WEEK -> {
                rvDayInWeek.visibility = View.VISIBLE
                lnRepeatCycle.visibility = View.GONE
                tvRepeatByWeek.setBackgroundResource(backGroundSelect)
                tvRepeatByWeek.setTextColor(textColorSelect)
            }
            TaskRepeatTypeEnum.MONTH -> {
                lnRadioByWeekInMonth.visibility = View.VISIBLE
                lnRadioByDateInMonth.visibility = View.VISIBLE
                setTextRepeatCycle(monthCycleSelected)
                tvRepeatByMonth.setBackgroundResource(backGroundSelect)
                tvRepeatByMonth.setTextColor(textColorSelect)
            }
            TaskRepeatTypeEnum.YEAR -> {
                lnRadioByWeekInMonth.visibility = View.VISIBLE
                lnRadioByDateInMonth.visibility = View.VISIBLE
                lnSelectMonthRepeat.visibility = View.VISIBLE
                setTextRepeatCycle(yearCycleSelected)
                tvRepeatByYear.setBackgroundResource(backGroundSelect)
                tvRepeatByYear.setTextColor(textColorSelect)
            }
            else -> {}
        }
    }

    /**
     * khởi tạo giá trị mặc định
     */
    private fun initDefaultValue() {
        //gán giá trị mặc định cho các trường chưa có dữ liệu
        repeatConfig = repeatEntity.getRepeatConfig() ?: TaskRepeatConfigEntity()
        // Both fall back to new empty entities, so repeatConfig and repeatSetting are non-null
        // from here on.
        repeatSetting = repeatEntity.getRepeatSetting() ?: TaskRepeatSettingEntity()
        // Missing cycle values default to 1 and day-of-month to "1"; isDayOfMonth, weekOfMonth and
        // dayOfWeekNumber stay as loaded.
        repeatConfig?.apply {
            setRepeatDay((getRepeatDay() ?: 1))
            setRepeatMonth((getRepeatMonth() ?: 1))
            setRepeatYear((getRepeatYear() ?: 1))
            setMonthOfYear((getMonthOfYear() ?: 1))
            setDayOfMonth((getDayOfMonth() ?: "1"))
        }
        // Selections are found by value; a stored value with no list entry, such as a day cycle of
        // 31, leaves the selection null and the cycle text empty.
        dateCycleSelected = dateCycles.firstOrNull {
            it.valueInt == repeatConfig?.getRepeatDay()
        }

        monthCycleSelected = monthCycles.firstOrNull {
            it.valueInt == repeatConfig?.getRepeatMonth()
        }

        yearCycleSelected = yearCycles.firstOrNull {
            it.valueInt == repeatConfig?.getRepeatYear()
        }

        monthInYearSelected = monthInYears.firstOrNull {
            it.valueInt == repeatConfig?.getMonthOfYear()
        }

        // Unlike the cycles, day, weekday and week selections fall back to the first list entry
        // when nothing matches.
        dayInMonthSelected = dayInMonths.firstOrNull {
            it.key == repeatConfig?.getDayOfMonth()
        } ?: dayInMonths.firstOrNull()

        repeatByYearDay = dayInWeeks?.firstOrNull {
            it.valueInt.toString() == repeatConfig?.getDayOfWeekNumber()
        } ?: dayInWeeks?.firstOrNull()

        repeatByYearWeek = weekInMonths?.firstOrNull {
            it.valueInt == repeatConfig?.getWeekOfMonth()
        } ?: weekInMonths?.firstOrNull()

        // With no stored weekly days, MON to FRI are preselected. Otherwise the stored text is
        // split on commas and each part matched against valueInt, so "2,4" selects those two days
        // and the DATE value "?" selects none.
        if (repeatConfig?.getDayOfWeek().isNullOrEmpty()) {
            dayInWeeks?.map {
                if (it.key == DayInWeekEnum.MON.code || it.key == DayInWeekEnum.TUE.code || it.key == DayInWeekEnum.WED.code || it.key == DayInWeekEnum.THU.code || it.key == DayInWeekEnum.FRI.code)
                    it.isSelected = true
            }
        } else {
            repeatConfig?.getDayOfWeek()?.split(",")?.map { day ->
                dayInWeeks?.firstOrNull {
                    it.valueInt.toString() == day
                }?.isSelected = true
            }
        }
        // The adapter receives the list whose flags updateRepeat reads.
        dateAdapter.setItems(dayInWeeks)
        // khởi tạo giờ cho mặc định
        hourTime = repeatEntity.getHourTime()
    }


    /**
     * HÀM LẤY BUNDLE TRUYỀN SANG
     */
    private fun getBundleData() {
        // A missing or negative id shows an error and closes the activity.
        taskID = arguments?.getInt(KEY_ID, -1)
        if ((taskID ?: -1) < 0) {
            showToastError(getString(R.string.ApplicationError))
            mActivity.finish()
        }
        // Loads the repeat; the answer arrives through getRepeatSuccess.
        mPresenter.getRepeat(taskID)
    }

    // region hiển thị form ngày bắt đầu và kết thúc
    private fun showFormDate(isChooseEnd: Boolean) {
        // Opens on the stored end or start date and hands the result to a DateSelectHandler for
        // the same end.
        DialogChooseSingleDate().setCurrentDate(
            if (isChooseEnd)
                repeatEntity.getTimeRange()?.getEndDate()
            else
                repeatEntity.getTimeRange()?.getStartDate()
        ).setTitle(getString(if (isChooseEnd) R.string.end_date else R.string.start_date))
            .setConsumer(DateSelectHandler(isChooseEnd, this))
            .show(fragmentManager!!)
    }

    /**
     * Callback for the date dialog: a non-null Calendar is written into the entity's time range as
     * start or end, then both date labels are refreshed. A null Calendar changes nothing, and with
     * no time range only the labels are redrawn.
     */
    class DateSelectHandler(private val isChooseEnd: Boolean, private val fragment: TaskRepeateFragment) :
        (Calendar?) -> Unit {
        override fun invoke(calendar: Calendar?) {
            calendar?.let {
                if (isChooseEnd) {
                    fragment.repeatEntity.getTimeRange()?.setEndDate(it)
                } else {
                    fragment.repeatEntity.getTimeRange()?.setStartDate(it)
                }
                fragment.setTextDate(fragment.repeatEntity.getTimeRange())
            }
        }
    }
}
