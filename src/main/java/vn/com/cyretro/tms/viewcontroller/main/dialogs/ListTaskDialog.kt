/*
 * Shows a reminder-time picker dialog with a list of fixed lead times plus a custom option, and
 * marks the current choice. Callers configure it through the setters and setConsumer before
 * showing it. initView then parses the task's start and end dates, builds the rows and wires up
 * clicks. Picking a fixed row reports it through consumer and closes the dialog. Picking the
 * custom row opens FormDateDialog, checks the picked date against the task's start or end (chosen
 * by isEndDate), stores it on that row and reports it. The back button reports whichever row's
 * value equals chooseOption.
 */
package vn.com.cyretro.tms.viewcontroller.main.dialogs

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Calendar
import org.joda.time.DateTime
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseDialogFragment
import vn.com.cyretro.tms.common.CommonEnums
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.bottomsheet.BaseBottomSheetAdapter
import vn.com.cyretro.tms.customview.bottomsheet.BottomSheetModel
import vn.com.cyretro.tms.customview.bottomsheet.EBottomSheetType
import vn.com.cyretro.tms.customview.bottomsheet.ETypeCustom
import vn.com.cyretro.tms.entity.RangeDateTimeEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.utils.DateTimeUtil

class ListTaskDialog: BaseDialogFragment(){
    private var EndDateHour: Int? = null
    private var EndDateMinute:Int? = null
    /**
     * EndDateTask and StartDateTask are parsed in initView. showChooseDueDate subtracts
     * chooseOption minutes from one of them to prefill the custom date picker.
     */
    private var EndDateTask: DateTime? = null
    private var StartDateTask: DateTime? = null
    private var StartDateHour: Int? = null
    private var StartDateMinute:Int? = null
    private lateinit var adapter : BaseBottomSheetAdapter
    /**
     * Rebuilt in initView with one row per TaskRemind value, OPTION last. Both the back button and
     * the custom-date path search it by value to find the row to report.
     */
    var list = ArrayList<BottomSheetModel>()
    /**
     * The JvmName annotations rename the generated property setters so they do not clash on the
     * JVM with the explicit setTitle, setChooseOption, setTaskDetailEntity and setEndDate
     * functions below, which have the same signatures.
     */
    @set:JvmName("assignTitle")
    var title = ""
    @set:JvmName("assignChooseOption")
    var chooseOption: Int? = null
    /**
     * Holds only the keys of the fixed lead times and leaves OPTION out. Any chooseOption not in
     * this list, including the OPTION key, is treated as a custom reminder in initView.
     */
    var listReminder = arrayListOf(
        CommonEnums.TaskRemind.FIVE_MINUTES.key,
        CommonEnums.TaskRemind.FIFTH_MINUTES.key,
        CommonEnums.TaskRemind.THIRTY_MINUTES.key,
        CommonEnums.TaskRemind.ONE_HOUR.key,
        CommonEnums.TaskRemind.FOUR_HOURS.key,
        CommonEnums.TaskRemind.ONE_DAY.key,
        CommonEnums.TaskRemind.ONE_WEEK.key,
    )
    /**
     * Receives the chosen row and its index in list. While it is null, a selection just closes the
     * dialog without reporting anything.
     */
    var consumer :((BottomSheetModel, Int)->Unit)? = null
    /**
     * Uses integer arithmetic, so a 1080-pixel screen gives a width of 864. context!! throws if
     * the fragment is not attached.
     */
    override fun getLayoutWidth() = MISACommon.getScreenWidth(context!!) * 4 / 5

    @set:JvmName("assignTaskDetailEntity")
    var taskDetailEntity: TaskDetailEntity? = null
    @set:JvmName("assignEndDate")
    var isEndDate: Boolean = false

    // Setter-style calls of the reminder dialog.
    fun setTitle(title: String) {
        this.title = title
    }

    fun setChooseOption(chooseOption: Int?) {
        this.chooseOption = chooseOption
    }

    fun setTaskDetailEntity(taskDetailEntity: TaskDetailEntity?) {
        this.taskDetailEntity = taskDetailEntity
    }

    fun setEndDate(isEndDate: Boolean) {
        this.isEndDate = isEndDate
    }
    override fun initView(view: View) {
        try {
            EndDateTask = DateTimeUtil.getDateFromString(taskDetailEntity?.endDate)
            EndDateHour = EndDateTask?.hourOfDay
            EndDateMinute = EndDateTask?.minuteOfDay

            // Without a start date StartDateTask stays null, so the custom picker for a start
            // reminder opens on the current time.
            if (taskDetailEntity?.startDate != null) {
                StartDateTask = DateTimeUtil.getDateFromString(taskDetailEntity?.startDate)
                StartDateHour = StartDateTask?.hourOfDay
                StartDateMinute = StartDateTask?.minuteOfDay
            }


            val context = this.context!!
            // The OPTION row does not close the dialog. It opens the date picker, and the dialog
            // closes only after a custom date passes the checks there.
            adapter = BaseBottomSheetAdapter(context) { item: BottomSheetModel, i: Int ->
                if (item.value == CommonEnums.TaskRemind.OPTION.key) {
                    showChooseDueDate(item)
                } else {
                    consumer?.invoke(item, i)
                    this.dismissAllowingStateLoss()
                }
            }
            requireView().findViewById<TextView>(R.id.tvTitle).text = title

            requireView().findViewById<RecyclerView>(R.id.rcvData).layoutManager =
                LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.rcvData).adapter = adapter

            // Null or zero is replaced by 30 before rows are marked, so those inputs are treated
            // exactly like an explicit 30.
            if (chooseOption == null || chooseOption == 0) {
                chooseOption = 30
            }

            // Row order here fixes the index passed to consumer. OPTION must stay last because the
            // custom-value branch below selects the last row of list.
            list = arrayListOf(
                BottomSheetModel(getString(CommonEnums.TaskRemind.FIVE_MINUTES.value),
                    value = CommonEnums.TaskRemind.FIVE_MINUTES.key,
                    isSelected = chooseOption != null && chooseOption == CommonEnums.TaskRemind.FIVE_MINUTES.key,
                    type = EBottomSheetType.TEXT_WITH_CHECK.code,
                    typeCustom = ETypeCustom.PROJECT_STATE
                ),
                BottomSheetModel(getString(CommonEnums.TaskRemind.FIFTH_MINUTES.value),
                    value = CommonEnums.TaskRemind.FIFTH_MINUTES.key,
                    isSelected = chooseOption != null && chooseOption == CommonEnums.TaskRemind.FIFTH_MINUTES.key,
                    type = EBottomSheetType.TEXT_WITH_CHECK.code,
                    typeCustom = ETypeCustom.PROJECT_STATE
                ),
                BottomSheetModel(
                    getString(CommonEnums.TaskRemind.THIRTY_MINUTES.value),
                    value = CommonEnums.TaskRemind.THIRTY_MINUTES.key,
                    isSelected = chooseOption != null && chooseOption == CommonEnums.TaskRemind.THIRTY_MINUTES.key,
                    type = EBottomSheetType.TEXT_WITH_CHECK.code,
                    typeCustom = ETypeCustom.PROJECT_STATE
                ),
                BottomSheetModel(
                    getString(CommonEnums.TaskRemind.ONE_HOUR.value),
                    value = CommonEnums.TaskRemind.ONE_HOUR.key,
                    isSelected = chooseOption != null && chooseOption == CommonEnums.TaskRemind.ONE_HOUR.key,
                    type = EBottomSheetType.TEXT_WITH_CHECK.code,
                    typeCustom = ETypeCustom.PROJECT_STATE
                ),
                BottomSheetModel(
                    getString(CommonEnums.TaskRemind.FOUR_HOURS.value),
                    value = CommonEnums.TaskRemind.FOUR_HOURS.key,
                    isSelected = chooseOption != null && chooseOption == CommonEnums.TaskRemind.FOUR_HOURS.key,
                    type = EBottomSheetType.TEXT_WITH_CHECK.code,
                    typeCustom = ETypeCustom.PROJECT_STATE
                ),
                BottomSheetModel(
                    getString(CommonEnums.TaskRemind.ONE_DAY.value),
                    value = CommonEnums.TaskRemind.ONE_DAY.key,
                    isSelected = chooseOption != null && chooseOption == CommonEnums.TaskRemind.ONE_DAY.key,
                    type = EBottomSheetType.TEXT_WITH_CHECK.code,
                    typeCustom = ETypeCustom.PROJECT_STATE
                ),
                BottomSheetModel(
                    getString(CommonEnums.TaskRemind.ONE_WEEK.value),
                    value = CommonEnums.TaskRemind.ONE_WEEK.key,
                    isSelected = chooseOption != null && chooseOption == CommonEnums.TaskRemind.ONE_WEEK.key,
                    type = EBottomSheetType.TEXT_WITH_CHECK.code,
                    typeCustom = ETypeCustom.PROJECT_STATE
                ),
                BottomSheetModel(
                    getString(CommonEnums.TaskRemind.OPTION.value),
                    value = CommonEnums.TaskRemind.OPTION.key,
                    isSelected = chooseOption != null && chooseOption == CommonEnums.TaskRemind.OPTION.key,
                    type = EBottomSheetType.TEXT_WITH_CHECK.code,
                    typeCustom = ETypeCustom.PROJECT_STATE
                )

            )
            // A value outside the predefined reminders is a custom one: select the last (option) item
            if (!listReminder.contains(chooseOption)) {
                list.forEach {
                    it.isSelected = false
                }
                (list[list.size - 1]).isSelected = true

            }
            // Items go to the adapter only after the selection flags are final, so the shown
            // checkmarks match chooseOption.
            adapter.setItems(list)
            requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
                MISACommon.disableView(it)
                // Closing through back re-emits the row whose key equals chooseOption. A custom
                // value that matches no row's key reports nothing before the dialog is dismissed.
                list.forEachIndexed { index, bottomSheetModel ->
                    if (bottomSheetModel.value == chooseOption) {
                        consumer?.invoke(bottomSheetModel, index)
                    }
                }
                this.dismissAllowingStateLoss()
            }
        } catch (e: Exception) {
            // Any exception during setup, such as from an unattached context, is passed to
            // handleException instead of being thrown to the caller.
            MISACommon.handleException(e)
        }
    }

    override fun getLayoutId() = R.layout.dialog_list_task

    private fun showChooseDueDate(b: BottomSheetModel?) {
        try {
            val rangeTime: RangeDateTimeEntity
            // A row that already carries a custom date reopens the picker on that date; otherwise
            // the prefill is derived below.
            if (b?.EndDate != null) {
                rangeTime = RangeDateTimeEntity()
                rangeTime.endDate = b.EndDate
            } else {
                rangeTime = RangeDateTimeEntity()
                // Starts from now and, when both chooseOption and the relevant task date exist,
                // moves to that date minus chooseOption minutes. For example, an end of 10:00 with
                // chooseOption 30 prefills 09:30. If either value is null, the picker stays on the
                // current time.
                rangeTime.endDate = Calendar.getInstance().also {
                    (if (isEndDate) {
                        chooseOption?.let { minutes -> EndDateTask?.minusMinutes(minutes)?.toDate() }
                    } else {
                        chooseOption?.let { minutes -> StartDateTask?.minusMinutes(minutes)?.toDate() }
                    })?.let { date -> it.time = date }
                }
            }

            val dialog = FormDateDialog()
            dialog.setCurrentTimeSelected(rangeTime)
                .setConsumer { entity, _ ->
                    if (isEndDate) {
                        // For end-date reminders the picked moment must pass isWithinRange against
                        // the task's end date. Otherwise an error toast is shown and the picker's
                        // result is dropped.
                        if (!DateTimeUtil.isWithinRange(
                                entity?.endDate?.time,
                                taskDetailEntity?.endDate?.let { it1 ->
                                    DateTimeUtil.convertStringToDate(
                                        it1
                                    )
                                })
                        ) {
                            showToastError(getString(R.string.validate_end_date_choose_calendar))
                            return@setConsumer
                        }
                    } else if (!DateTimeUtil.isWithinRange(
                            entity?.endDate?.time,
                            taskDetailEntity?.startDate?.let { it1 ->
                                DateTimeUtil.convertStringToDate(
                                    it1
                                )
                            })
                    ) {
                        // For start-date reminders, a failed range check is still accepted when
                        // the picked date falls on today's calendar day. The dates are compared as
                        // yyyyMMdd strings, so the time of day is ignored.
                        if (
                            DateTimeUtil.convertDateToString(
                                entity?.endDate?.time,
                                "yyyyMMdd"
                            ) != DateTimeUtil.convertDateToString(
                                DateTime.now().toDate(),
                                "yyyyMMdd"
                            )
                        ) {
                            showToastError(getString(R.string.validate_start_date_choose_calendar))
                            return@setConsumer

                        }
                    }

                    // Switching to the OPTION key marks the result as custom, and the loop below
                    // finds the OPTION row by that key.
                    chooseOption = CommonEnums.TaskRemind.OPTION.key
                    // Copies the picked time onto the clicked row b, so reopening the picker from
                    // that row starts at this date.
                    b?.endHour = entity?.endHour
                    b?.endMinutes = entity?.endMinutes
                    b?.EndDate = entity?.endDate
                    list.forEachIndexed { index, bottomSheetModel ->
                        if (bottomSheetModel.value == chooseOption) {
                            consumer?.invoke(bottomSheetModel, index)
                            this.dismissAllowingStateLoss()
                        }
                    }
                }
            dialog.setOption(false)
            // fragmentManager!! throws when the dialog is detached, and the catch below hands that
            // to handleException.
            dialog.show(fragmentManager!!) }
        catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    fun setConsumer(consumer: (BottomSheetModel, Int) -> Unit): ListTaskDialog {
        this.consumer = consumer
        return this
    }

    fun setOptionSelected(option: Int?): ListTaskDialog {
        // A null option falls back to the FIVE_MINUTES key, unlike initView, which maps null or
        // zero to 30.
        chooseOption = option?:CommonEnums.TaskRemind.FIVE_MINUTES.key
        return this
    }
}
