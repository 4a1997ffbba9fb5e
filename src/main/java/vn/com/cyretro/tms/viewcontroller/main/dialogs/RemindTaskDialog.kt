/*
 * Shows a dialog for turning on reminders before a task's start and before its deadline, choosing
 * how early each fires, and returning the resulting RemindTask to the caller. The caller sets
 * taskDetailEntity and chains setRemind and setConsumerRemind before showing it. initView parses
 * the task's dates, enables the start switch or not, fills in default minutes and writes both
 * labels. Tapping a row opens a ListTaskDialog whose callback stores minutes in remindTask and
 * rewrites that row's label. onDone derives isRemind, reminderType and state from the two
 * switches, passes remindTask to the consumer and dismisses.
 */
package vn.com.cyretro.tms.viewcontroller.main.dialogs

import android.view.View
import java.util.Date
import kotlinx.android.synthetic.main.dialog_remind_task.*
import org.joda.time.DateTime
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseDialogFragment
import vn.com.cyretro.tms.common.CommonEnums
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.tasks.EnumStateRemind
import vn.com.cyretro.tms.entity.tasks.RemindTask
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.utils.DateTimeUtil

class RemindTaskDialog : BaseDialogFragment() {
    /**
     * Must be set before the dialog is shown: initView reads its startDate, endDate and
     * remindTask, and onDone copies its taskID.
     */
    var taskDetailEntity: TaskDetailEntity? = null
    /**
     * Called once from onDone with the edited remindTask; if it is never set, Save only dismisses.
     */
    private var consumerRemind: ((RemindTask?) -> Unit)? = null
    /**
     * Edited in place by initView, both pickers and onDone. If it is still null after initView,
     * every remindTask?. write does nothing and the consumer receives null.
     */
    private var remindTask: RemindTask? = null
    private var enableStartOption: Boolean = false
    /**
     * Hour and minute values filled in initView; the minute fields hold Joda minuteOfDay, counted
     * from midnight, so 14:30 gives 870.
     */
    private var StartDateHour: Int? = null
    private var StartDateMinute: Int? = null
    private var EndDateHour: Int? = null
    /**
     * Parsed task start and end; reminder labels and custom-time minute counts are both measured
     * back from these.
     */
    private var StartDateTask: DateTime? = null
    private var EndDateTask: DateTime? = null
    private var EndDateMinute: Int? = null
    /**
     * Set to the OPTION key once a custom time is picked in either picker, and shared by both, so
     * later pickers are told the custom option is selected.
     */
    var option :Int? = null
    /**
     * Custom reminder moments picked in the begin and end pickers; they stay null until a custom
     * time is chosen.
     */
    var dateStart: Date? = null
    var dateEnd: Date? = null
    override fun getLayoutId(): Int {
        return R.layout.dialog_remind_task
    }

    override fun getLayoutWidth(): Int {
        // Screen width less a _20sdp margin.
        return MISACommon.getScreenWidth(getMActivity()) - (resources.getDimensionPixelOffset(R.dimen._20sdp))
    }


    /**
     * Both switches apply the same rule: Save is enabled at full opacity while at least one switch
     * is on, and disabled at 0.6 alpha when both are off.
     */
    private fun initListener() {
        try {
            btnCancel.setOnClickListener {
                dismissAllowingStateLoss()
            }


            // A row opens its picker only while its switch is on; tapping the row with the switch
            // off does nothing.
            rlBeforeDeadline.setOnClickListener {
                if (swBeforeDeadline.isChecked) {
                    switchOnEnd()
                }
            }
            swBeforeBegin.setOnCheckedChangeListener { _, isChecked ->

                if (!isChecked && !swBeforeDeadline.isChecked) {
                    btnSave.isEnabled = false
                    btnSave.alpha = 0.6f
                } else {
                    btnSave.isEnabled = true
                    btnSave.alpha = 1f
                }
            }
            swBeforeDeadline.setOnCheckedChangeListener { _, isChecked ->
                if (!isChecked && !swBeforeBegin.isChecked) {
                    btnSave.isEnabled = false
                    btnSave.alpha = 0.6f
                } else {
                    btnSave.isEnabled = true
                    btnSave.alpha = 1f
                }
            }
            rlBeforeBegin.setOnClickListener {
                if (swBeforeBegin.isChecked)
                    switchOnBegin()
            }

            btnSave.setOnClickListener {
                onDone()
            }

            ivCancel.setOnClickListener {
                dismissAllowingStateLoss()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Maps the switches to reminderType: both on gives 3, deadline only gives 2, start only gives
     * 1, and neither gives 0 with isRemind false. For example, start on at 30 minutes with
     * deadline off sets reminderDeadline to 0, type 1 and isRemind true.
     */
    private fun onDone() {
        try {
            // Copies the task id into the result, which matters most for a RemindTask created in
            // initView that has no id yet.
            remindTask?.taskID = taskDetailEntity?.taskID
            // An unchecked switch clears its minutes before the type is chosen, so the consumer
            // never sees minutes for a disabled reminder.
            if (!swBeforeBegin.isChecked) {
                remindTask?.reminderStartTime = 0
            }
            if (!swBeforeDeadline.isChecked) {
                remindTask?.reminderDeadline = 0
            }
            when {
                swBeforeDeadline.isChecked && swBeforeBegin.isChecked -> {
                    remindTask?.isRemind = true
                    remindTask?.reminderType = 3
                }

                !swBeforeDeadline.isChecked && !swBeforeBegin.isChecked -> {
                    remindTask?.isRemind = false
                    remindTask?.reminderType = 0
                    remindTask?.reminderDeadline = 0
                    remindTask?.reminderStartTime = 0

                }

                else -> {
                    remindTask?.isRemind = true
                    if (swBeforeDeadline.isChecked) {
                        remindTask?.reminderType = 2
                    } else {
                        remindTask?.reminderType = 1
                    }
                }
            }
            // State is set to DELETE only when both reminders are off; otherwise it keeps whatever
            // initView or the caller gave it, such as INSERT.
            if (!swBeforeBegin.isChecked && !swBeforeDeadline.isChecked) remindTask?.state =
                EnumStateRemind.DELETE.value
            // The consumer runs before dismissal and gets the same object this dialog edited.
            consumerRemind?.invoke(remindTask)
            dismissAllowingStateLoss()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun switchOnBegin() {
        try {
            // Opens the picker preselected with the current start minutes. The callback runs after
            // the user picks, outside this try block.
            val dialog = ListTaskDialog().setOptionSelected(remindTask?.reminderStartTime).setConsumer { it, position ->
                if (it.value == CommonEnums.TaskRemind.OPTION.key) {
                    // A custom time takes its day from the picker's EndDate and replaces the hour
                    // and minute with the picker's endHour and endMinutes.
                    option = CommonEnums.TaskRemind.OPTION.key
                    dateStart =it
                        .EndDate?.time
                    dateStart?.hours = it.endHour!!
                    dateStart?.minutes = it.endMinutes!!
                    // Minutes between the chosen reminder time and the task start
                    remindTask?.reminderStartTime = (((StartDateTask?.toDate()?.time ?: 0) - (dateStart?.time ?: 0))/60000).toInt()
                } else {
                    remindTask?.reminderStartTime = it.value
                }
                // type is non-null when enumOf recognises the minutes. A preset shows its title, a
                // custom pick shows start minus minutes as dd/MM/yyyy HH:mm, and unrecognised
                // minutes also show the computed time.
                val type = remindTask?.reminderStartTime?.let { it -> CommonEnums.TaskRemind.enumOf(it) }
                val sb = StringBuilder()

                if (type != null) {
                    if (it.value == CommonEnums.TaskRemind.OPTION.key) {
                        sb.append(DateTimeUtil.convertDateToString(StartDateTask?.minusMinutes(remindTask?.reminderStartTime ?:0)?.toDate(), "dd/MM/yyyy HH:mm"))
                    }else {
                        sb.append(it.title)
                    }
                    sb.append(" ")
                    sb.append(context?.getString(R.string.before_the_end))
                } else {
                    sb.append(DateTimeUtil.convertDateToString(StartDateTask?.minusMinutes(remindTask?.reminderStartTime ?:0)?.toDate(), "dd/MM/yyyy HH:mm"))
                    sb.append(" ")
                    sb.append(context?.getString(R.string.before_the_end))
                }
                tvBeforeBegin.text = sb

            }
            // After any custom pick the picker is told to select the OPTION entry; otherwise it
            // gets the stored minutes.
            dialog.setChooseOption(
                if (option != CommonEnums.TaskRemind.OPTION.key) remindTask?.reminderStartTime else CommonEnums.TaskRemind.OPTION.key
            )
            // false here and true in switchOnEnd.
            dialog.setEndDate(false)
            dialog.setTaskDetailEntity(taskDetailEntity)
            dialog.setTitle(getString(R.string.reminder_before_begin))
            dialog.show(parentFragmentManager)

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun switchOnEnd() {
        try {
            // Works like switchOnBegin but against the deadline, writing reminderDeadline and
            // tvBeforeDeadline.
            val dialog = ListTaskDialog().setOptionSelected(remindTask?.reminderDeadline).setConsumer { it, position ->

                if (it.value == CommonEnums.TaskRemind.OPTION.key) {
                    option = CommonEnums.TaskRemind.OPTION.key
                    dateEnd =it
                        .EndDate?.time
                    dateEnd?.hours = it.endHour!!
                    dateEnd?.minutes = it.endMinutes!!
                    // Minutes between the chosen reminder time and the task deadline
                   remindTask?.reminderDeadline = (((EndDateTask?.toDate()?.time ?: 0) - (dateEnd?.time ?: 0))/60000).toInt()
                } else {
                    remindTask?.reminderDeadline = it.value
                }
                val type = remindTask?.reminderDeadline?.let { it1 -> CommonEnums.TaskRemind.enumOf(it1) }
                val sb = StringBuilder()

                if (type != null) {
                    if (it.value == CommonEnums.TaskRemind.OPTION.key) {
                        // The label shows the picked moment dateEnd itself rather than a time
                        // computed from the deadline.
                        sb.append(DateTimeUtil.convertDateToString(dateEnd, "dd/MM/yyyy HH:mm"))
                    } else {
                        sb.append(it.title)
                    }
                    sb.append(" ")
                    sb.append(context?.getString(R.string.before_it_expires))
                } else {
                    // Unrecognised minutes also format dateEnd, which holds the last custom pick
                    // or null if none was made.
                    sb.append(DateTimeUtil.convertDateToString(dateEnd, "dd/MM/yyyy HH:mm"))
                    sb.append(" ")
                    sb.append(context?.getString(R.string.before_it_expires))
                }
                tvBeforeDeadline.text = sb

            }
            dialog.setChooseOption(
                    if (option != CommonEnums.TaskRemind.OPTION.key) remindTask?.reminderDeadline else CommonEnums.TaskRemind.OPTION.key
            )
            dialog.setEndDate(true)
            dialog.setTaskDetailEntity(taskDetailEntity)
            dialog.setTitle(getString(R.string.reminder_before_end))
            dialog.show(parentFragmentManager)

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    /**
     * Returns the dialog so setters can be chained before show.
     */
    fun setEnableStartOption(option: Boolean): RemindTaskDialog {
        enableStartOption = option
        return this@RemindTaskDialog
    }

    /**
     * initListener runs first, so the isChecked assignments below already fire the switch
     * listeners and enable Save.
     */
    override fun initView(view: View) {
        try {
            initListener()
            // The end date is parsed every time; the start date only when the entity has one.
            EndDateTask = DateTimeUtil.getDateFromString(taskDetailEntity?.endDate)
            EndDateHour = EndDateTask?.hourOfDay
            EndDateMinute = EndDateTask?.minuteOfDay
            // A new RemindTask is made only when the entity has no deadline reminder and none was
            // passed in. If one was passed in, it still gets state INSERT here.
            if (taskDetailEntity?.remindTask?.reminderDeadline == null) {
                if (remindTask == null) remindTask = RemindTask()
                remindTask?.state = EnumStateRemind.INSERT.value
            }

            if (taskDetailEntity?.startDate != null) {
                StartDateTask = DateTimeUtil.getDateFromString(taskDetailEntity?.startDate)
                StartDateHour = StartDateTask?.hourOfDay
                StartDateMinute = StartDateTask?.minuteOfDay
            }
            // A start date already passed only allows a start reminder on the same day
            if (taskDetailEntity?.startDate != null) {
                    // The days are compared as yyyyMMdd strings. A start at 08:00 today checked at
                    // 10:00 matches, so the start option stays enabled. A start yesterday is
                    // disabled at 0.5 alpha, and so is a task with no start date.
                    if (StartDateTask?.isBeforeNow == true) {
                        if (DateTimeUtil.convertDateToString(StartDateTask!!.toDate(), "yyyyMMdd").equals(
                                DateTimeUtil.convertDateToString(DateTime.now().toDate(), "yyyyMMdd"), false)
                        ) {
                                swBeforeBegin.alpha = 1f
                                swBeforeBegin.isEnabled = true
                                rlBeforeBegin.isEnabled = true
                        }else {
                            swBeforeBegin.alpha = 0.5f
                            swBeforeBegin.isEnabled = false
                            rlBeforeBegin.isEnabled = false
                        }

                    }else {
                        swBeforeBegin.alpha = 1f
                        swBeforeBegin.isEnabled = true
                        rlBeforeBegin.isEnabled = true
                    }

                } else {
                    swBeforeBegin.alpha = 0.5f
                    swBeforeBegin.isEnabled = false
                    rlBeforeBegin.isEnabled = false
                }
            // The deadline switch ends up checked in both branches. An existing value is shown as
            // is; a missing one defaults to THIRTY_MINUTES and is written into remindTask.
            if (remindTask != null) {
                if (remindTask?.reminderDeadline != null) {
                    swBeforeDeadline.isChecked = true
                    val type = remindTask?.reminderDeadline?.let { CommonEnums.TaskRemind.enumOf(it) }
                    val sb = StringBuilder()
                    if (type != null) {
                        // type.value is compared with the OPTION key and is otherwise passed to
                        // getString as a string resource id.
                        if (type.value == CommonEnums.TaskRemind.OPTION.key) {
                            sb.append(DateTimeUtil.convertDateToString(EndDateTask?.minusMinutes(remindTask?.reminderDeadline ?:0)?.toDate(), "dd/MM/yyyy HH:mm"))
                        }else sb.append(context?.getString(type.value))
                    } else {
                        sb.append(DateTimeUtil.convertDateToString(EndDateTask?.minusMinutes(remindTask?.reminderDeadline ?:0)?.toDate(), "dd/MM/yyyy HH:mm"))
                    }

                    sb.append(" ")
                    sb.append(context?.getString(R.string.before_it_expires))
                    tvBeforeDeadline.text = sb
                } else {
                    swBeforeDeadline.isChecked = true
                    remindTask?.reminderDeadline = CommonEnums.TaskRemind.THIRTY_MINUTES.key
                    val type = remindTask?.reminderDeadline?.let { CommonEnums.TaskRemind.enumOf(it) }
                    val sb = StringBuilder()
                    if (type != null) {
                        if (type.value == CommonEnums.TaskRemind.OPTION.key) {
                            sb.append(DateTimeUtil.convertDateToString(EndDateTask?.minusMinutes(remindTask?.reminderDeadline ?:0)?.toDate(), "dd/MM/yyyy HH:mm"))
                        }else sb.append(context?.getString(type.value))
                    } else {
                        sb.append(DateTimeUtil.convertDateToString(EndDateTask?.minusMinutes(remindTask?.reminderDeadline ?:0)?.toDate(), "dd/MM/yyyy HH:mm"))
                    }

                    sb.append(" ")
                    sb.append(context?.getString(R.string.before_it_expires))
                    tvBeforeDeadline.text = sb
                }

                // A start reminder of 0 leaves the switch off and the label unchanged. A null one,
                // when the task has a start date, defaults to THIRTY_MINUTES.
                if (remindTask?.reminderStartTime != null) {
                    if (remindTask?.reminderStartTime != 0) {
                        swBeforeBegin.isChecked = true
                        val type = remindTask?.reminderStartTime?.let { CommonEnums.TaskRemind.enumOf(it) }
                        val sb = StringBuilder()
                        if (type != null) {
                            if (type.value == CommonEnums.TaskRemind.OPTION.key) {
                                sb.append(DateTimeUtil.convertDateToString(StartDateTask?.minusMinutes(remindTask?.reminderStartTime ?:0)?.toDate(), "dd/MM/yyyy HH:mm"))
                            }else sb.append(context?.getString(type.value))
                        } else {
                            sb.append(DateTimeUtil.convertDateToString(StartDateTask?.minusMinutes(remindTask?.reminderStartTime ?:0)?.toDate(), "dd/MM/yyyy HH:mm"))
                        }
                        sb.append(" ")
                        sb.append(context?.getString(R.string.before_the_end))
                        tvBeforeBegin.text = sb
                    }
                } else {
                    if (taskDetailEntity?.startDate != null) {
                        // Here the default start label is computed by subtracting the minutes from
                        // EndDateTask.
                        swBeforeBegin.isChecked = true
                        remindTask?.reminderStartTime = CommonEnums.TaskRemind.THIRTY_MINUTES.key
                        val type = remindTask?.reminderStartTime?.let { CommonEnums.TaskRemind.enumOf(it) }
                        val sb = StringBuilder()
                        if (type != null) {
                            if (type.value == CommonEnums.TaskRemind.OPTION.key) {
                                sb.append(DateTimeUtil.convertDateToString(EndDateTask?.minusMinutes(remindTask?.reminderStartTime ?:0)?.toDate(), "dd/MM/yyyy HH:mm"))
                            }else sb.append(context?.getString(type.value))

                        } else {
                            sb.append(DateTimeUtil.convertDateToString(EndDateTask?.minusMinutes(remindTask?.reminderStartTime ?:0)?.toDate(), "dd/MM/yyyy HH:mm"))
                        }
                        sb.append(" ")
                        sb.append(context?.getString(R.string.before_the_end))
                        tvBeforeBegin.text = sb
                    }
                }
            } else {
                // remindTask is null in this branch, so this condition holds and every write does
                // nothing. enumOf is never reached, so the label shows EndDateTask minus 0
                // minutes, which is the end date itself.
                if (remindTask?.reminderDeadline == null) {
                    swBeforeDeadline.isChecked = true
                    remindTask?.reminderDeadline = CommonEnums.TaskRemind.THIRTY_MINUTES.key
                    val type = remindTask?.reminderDeadline?.let { CommonEnums.TaskRemind.enumOf(it) }
                    val sb = StringBuilder()
                    if (type != null) {
                        if (type.value == CommonEnums.TaskRemind.OPTION.key) {
                            sb.append(DateTimeUtil.convertDateToString(EndDateTask?.minusMinutes(remindTask?.reminderDeadline ?:0)?.toDate(), "dd/MM/yyyy HH:mm"))
                        }else sb.append(context?.getString(type.value))
                    } else {
                        sb.append(DateTimeUtil.convertDateToString(EndDateTask?.minusMinutes(remindTask?.reminderDeadline ?:0)?.toDate(), "dd/MM/yyyy HH:mm"))
                    }
                    sb.append(" ")
                    sb.append(context?.getString(R.string.before_it_expires))
                    tvBeforeDeadline.text = sb
                }
                // With remindTask null this assignment has no effect, and the start label below
                // likewise shows StartDateTask minus 0 minutes.
                if (remindTask?.reminderStartTime == null) {
                    remindTask?.reminderStartTime = CommonEnums.TaskRemind.THIRTY_MINUTES.key
                }
                if (taskDetailEntity?.startDate != null) {
                    swBeforeBegin.isChecked = true
                    val type = remindTask?.reminderStartTime?.let { CommonEnums.TaskRemind.enumOf(it) }
                    val sb = StringBuilder()
                    if (type != null) {
                        if (type.value == CommonEnums.TaskRemind.OPTION.key) {
                            sb.append(DateTimeUtil.convertDateToString(StartDateTask?.minusMinutes(remindTask?.reminderStartTime ?:0)?.toDate(), "dd/MM/yyyy HH:mm"))
                        }else sb.append(context?.getString(type.value))
                    } else {
                        sb.append(DateTimeUtil.convertDateToString(StartDateTask?.minusMinutes(remindTask?.reminderStartTime ?:0)?.toDate(), "dd/MM/yyyy HH:mm"))
                    }
                    sb.append(" ")
                    sb.append(context?.getString(R.string.before_the_end))
                    tvBeforeBegin.text = sb
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Stores the callback onDone will call; returns the dialog for chaining.
     */
    fun setConsumerRemind(consumer: (RemindTask?) -> Unit): RemindTaskDialog {
        consumerRemind = consumer
        return this@RemindTaskDialog
    }

    /**
     * Keeps the caller's object itself, so the defaults, state and minutes written by initView and
     * the pickers change the caller's instance even when the dialog is closed with Cancel.
     */
    fun setRemind(remindTask: RemindTask?): RemindTaskDialog {
        this.remindTask = remindTask
        return this@RemindTaskDialog
    }
}
