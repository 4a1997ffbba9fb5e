/*
 * Turns a task into a calendar event the user can edit before it is added. The task arrives as
 * JSON in the arguments and prefills a GoogleCalendarEntity; the user then edits the title, dates,
 * hours and reminder, and the entity goes to AddCalendarUtils.addEvent. initView runs
 * getDataBundle, initData, initListener and enableAddCalendar in that order, because each step
 * needs the state the one before it set. The swAllDay switch picks one of two forms: all-day uses
 * startDate, endDate and eTypeAllDay, while the other form uses date, the hour range and
 * eTypeNotAllDay. Pickers and bottom sheets write back into these fields and then re-run
 * bindTextDate and enableAddCalendar.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.addtaskcalendar

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.core.text.HtmlCompat
import java.util.Date
import kotlinx.android.synthetic.main.fragment_add_task_calendar.view.*
import org.joda.time.DateTime
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.tasks.FromHour
import vn.com.cyretro.tms.entity.tasks.GoogleCalendarEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.ToHour
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.toDate
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.viewcontroller.main.dialogs.DialogChooseSingleDate
import vn.com.cyretro.tms.viewcontroller.main.dialogs.FormStartAndEndTimeDialog
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.addtaskcalendar.bottomsheet.NotificationAllDayBottomSheet
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.addtaskcalendar.bottomsheet.NotificationNotAllDayBottomSheet

class AddTaskCalendarFragment : BaseFragment<AddTaskCalendarPresenter>(), IAddTaskCalendarContact.IAddTaskCalendarView {

    companion object {
        /**
         * Stores the task JSON string under TASK, the key getDataBundle reads back; a null task
         * gives a null argument, and the task then stays null.
         */
        fun newBundle(task: String?): Bundle = bundleOf(Pair(TASK, task))
        const val TASK = "TASK"
    }

    /**
     * The event being built; initData creates it only when it is null, so an entity that already
     * exists keeps its hours, title and reminder.
     */
    private var googleCalendar: GoogleCalendarEntity? = null
    private var task: TaskDetailEntity? = null
    /**
     * The reminder choice for the all-day form, kept apart from eTypeNotAllDay so that switching
     * modes does not lose either choice.
     */
    private var eTypeAllDay: ENotificationAllDay? = ENotificationAllDay.NONE
    private var eTypeNotAllDay: ENotificationNotAllDay? = ENotificationNotAllDay.NONE

    /**
     * The single day used when swAllDay is off; startDate and endDate are used only when it is on.
     */
    var date: String? = null
    var startDate: String? = null
    var endDate: String? = null

    /**
     *  Bind text start date, text end date , text date
     */
    fun bindTextDate() {
        try {
            // Only the text views of the form that swAllDay selects are refreshed; the hidden
            // form's text keeps its old value.
            if (requireView().swAllDay.isChecked) {
                requireView().tvStartDate.text = startDate?.toDate()
                requireView().tvEndDate.text = endDate?.toDate()
            } else {
                requireView().tvDate.text = date?.toDate()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Chọn mảng ngày
     *
     * @param currentSelected đang chọn
     * @param tvText textView
     */
    private fun chooseDate(currentSelected: Date?, tvText: AppCompatTextView) {
        // Opens a single-date picker whose result is routed by the id of tvText, so tvText must be
        // tvStartDate, tvEndDate or tvDate; any other id updates no field but still rebinds and
        // revalidates.
        try {
            DialogChooseSingleDate()
                .setCurrentDate(currentSelected)
                .setTitle(null)
                .setConsumer {
                    when (tvText.id) {
                        R.id.tvStartDate -> {
                            startDate = DateTimeUtil.convertDateToString(it?.time)
                        }
                        R.id.tvEndDate -> {
                            endDate = DateTimeUtil.convertDateToString(it?.time)
                        }
                        R.id.tvDate -> {
                            date = DateTimeUtil.convertDateToString(it?.time)
                        }
                    }
                    // Rebinding before validating matters, because validateAddCalendar reads the
                    // text views and not the date fields.
                    bindTextDate()
                    enableAddCalendar()
                }.apply {
                    isSelectDateProject = true
                    // Passes the current start and end strings, converted to calendars, to the
                    // dialog along with isSelectDateProject.
                    dateStart = DateTimeUtil.convertStringToCalendar(startDate)
                    dateEnd = DateTimeUtil.convertStringToCalendar(endDate)
                }.show(parentFragmentManager)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     *  Enable or disable button
     */
    fun enableAddCalendar() {
        try {
            // The button is dimmed to half alpha when disabled, so it stays visible but shows it
            // cannot be pressed.
            if (validateAddCalendar()) {
                requireView().tvAddCalendar.isEnabled = true
                requireView().tvAddCalendar.alpha = 1f
            } else {
                requireView().tvAddCalendar.isEnabled = false
                requireView().tvAddCalendar.alpha = 0.5f
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     *  Get data in bundle
     */
    private fun getDataBundle() {
        try {
            // A missing argument leaves task null; a parse failure is caught below and also leaves
            // task null, and initData then builds an entity with null name and dates.
            task = arguments?.getString(TASK)?.let {
                MISACommon.convertJsonToObject(it, TaskDetailEntity::class.java)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     *  Init data
     */
    private fun initData() {
        try {
            requireView().tvTitle.text = HtmlCompat.fromHtml(
                getString(R.string.title_add_calendar),
                HtmlCompat.FROM_HTML_MODE_COMPACT
            )
            requireView().tvTime.text = HtmlCompat.fromHtml(
                getString(R.string.time_add_calendar),
                HtmlCompat.FROM_HTML_MODE_COMPACT
            )
            if (googleCalendar == null) {
                // fromDate falls back to the task's endDate when startDate is null, so a task with
                // only an end date still gets a start.
                googleCalendar = GoogleCalendarEntity(
                    allDay = false,
                    eventName = task?.taskName,
                    fromDate = task?.startDate ?: task?.endDate,
                    toDate = task?.endDate,
                    optionNotify = eTypeNotAllDay?.type
                )
            }
            // These three fields are reset from the task on every call, even when googleCalendar
            // was kept from before; date takes the end date, so the timed event defaults to the
            // task's deadline day.
            startDate = task?.startDate
            date = task?.endDate
            endDate = task?.endDate
            // Runs before swAllDay is set on the next lines, so it reads the switch state the
            // layout started with.
            setTextNotification()
            requireView().edTitle.setText(googleCalendar?.eventName)
            // initListener has not registered the change listener yet, so setting the switch here
            // does not toggle rlFormAllDay or rlFormNotAllDay.
            requireView().swAllDay.isChecked = googleCalendar?.allDay ?: false
            bindTextDate()
            // Hours are shown only when both ends exist, which setTextHour needs to format the
            // range.
            if (googleCalendar?.fromHour != null && googleCalendar?.toHour != null) {
                setTextHour()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     *  Init listener
     */
    private fun initListener() {
        try {
            requireView().tvAddCalendar.onClick {
                processAddCalendar()
            }
            requireView().ivCancel.onClick {
                mActivity.onBackPressed()
            }
            requireView().rlHour.onClick {
                showEndTimeDialog()
            }
            requireView().rlDate.onClick {
                // Preselects googleCalendar.fromDate, falling back to today; that value is set in
                // initData and replaced only in processAddCalendar.
                val selected = googleCalendar?.fromDate?.let { DateTimeUtil.convertStringToDate(it) } ?: Date()
                chooseDate(selected, requireView().tvDate)
            }
            requireView().rlStartDate.onClick {
                chooseDate(
                    googleCalendar?.fromDate?.let { DateTimeUtil.convertStringToDate(it) },
                    requireView().tvStartDate
                )
            }
            requireView().rlEndDate.onClick {
                chooseDate(
                    googleCalendar?.toDate?.let { DateTimeUtil.convertStringToDate(it) },
                    requireView().tvEndDate
                )
            }
            requireView().rlAllDay.onClick {
                // Flipping the switch fires its checked change listener below, so this row acts
                // just like a tap on the switch.
                requireView().swAllDay.isChecked = !requireView().swAllDay.isChecked
            }
            requireView().rlTimeNotification.onClick {
                processClickTimeNotification()
            }
            requireView().edTitle.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Keeps the entity's title in step with each edit, so processAddCalendar does
                    // not need to read edTitle.
                    googleCalendar?.eventName = s.toString()
                    enableAddCalendar()
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
            // Rebinds the dates for the new mode, revalidates, because the required fields differ
            // by mode, and shows only the matching form.
            requireView().swAllDay.setOnCheckedChangeListener { view, isChecked ->
                bindTextDate()
                enableAddCalendar()
                if (isChecked) {
                    requireView().rlFormAllDay.visible()
                    requireView().rlFormNotAllDay.gone()
                } else {
                    requireView().rlFormAllDay.gone()
                    requireView().rlFormNotAllDay.visible()
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     *  Process add calendar
     */
    private fun processAddCalendar() {
        try {
            // In all-day mode both ends come from the picker fields; otherwise only fromDate is
            // replaced, and toDate keeps the value set earlier, which is the task's end date from
            // initData.
            if (requireView().swAllDay.isChecked) {
                googleCalendar?.fromDate = this.startDate
                googleCalendar?.toDate = this.endDate
            } else {
                googleCalendar?.fromDate = this.date
            }
            googleCalendar?.allDay = requireView().swAllDay.isChecked
            // The reminder stored is the one for the active mode, so a choice made in the other
            // mode is not sent.
            googleCalendar?.optionNotify = if (requireView().swAllDay.isChecked) eTypeAllDay?.type else eTypeNotAllDay?.type
            AddCalendarUtils.addEvent(mActivity, googleCalendar)
            MISACommon.showToastError(
                mActivity,
                getString(
                    R.string.success_add_google_calendar
                )
            )
            // Leaves the screen right after the toast; addEvent is called directly and its result
            // is not checked here.
            mActivity.onBackPressed()
        } catch (e: java.lang.Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     *  Process click time notification
     */
    private fun processClickTimeNotification() {
        try {
            // Opens the bottom sheet for the current mode, preselecting that mode's stored choice;
            // the callback saves it, copies its type into the entity and refreshes the label.
            if (requireView().swAllDay.isChecked) {
                NotificationAllDayBottomSheet(eTypeAllDay) {
                    eTypeAllDay = it
                    googleCalendar?.optionNotify = it.type
                    setTextNotification()
                }.show(parentFragmentManager, null)
            } else {
                NotificationNotAllDayBottomSheet(eTypeNotAllDay) {
                    eTypeNotAllDay = it
                    googleCalendar?.optionNotify = it.type
                    setTextNotification()
                }.show(parentFragmentManager, null)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     *  Set text hour
     */
    private fun setTextHour() {
        try {
            // Returns only when both ends are null; callers reach this point only after both ends
            // have been set.
            if (googleCalendar?.fromHour == null && googleCalendar?.toHour == null) {
                return
            }
            // Each part below 10 gets a leading zero, e.g. from 9:5 to 14:30 becomes "09:05 -
            // 14:30".
            requireView().tvHour.text = StringBuilder()
                .append(if ((googleCalendar?.fromHour?.hour ?: 0) >= 10) googleCalendar?.fromHour?.hour else "0" + googleCalendar?.fromHour?.hour)
                .append(":")
                .append(if ((googleCalendar?.fromHour?.minute ?: 0) >= 10) googleCalendar?.fromHour?.minute else "0" + googleCalendar?.fromHour?.minute)
                .append(" - ")
                .append(if ((googleCalendar?.toHour?.hour ?: 0) >= 10) googleCalendar?.toHour?.hour else "0" + googleCalendar?.toHour?.hour)
                .append(":")
                .append(if ((googleCalendar?.toHour?.minute ?: 0) >= 10) googleCalendar?.toHour?.minute else "0" + googleCalendar?.toHour?.minute)
                .toString()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     *  Set text notification
     */
    private fun setTextNotification() {
        try {
            if (requireView().swAllDay.isChecked) {
                // The NONE choice shows its label alone; every other all-day choice gets " (9AM)"
                // appended, e.g. the chosen label followed by " (9AM)".
                if (eTypeAllDay == ENotificationAllDay.NONE) {
                    requireView().tvTimeNotification.text = eTypeAllDay?.value?.let { getString(it) }
                } else {
                    requireView().tvTimeNotification.text = StringBuilder().append(
                        eTypeAllDay?.value?.let {
                            getString(it)
                        }
                    ).append(" (9AM)")
                }
            } else {
                requireView().tvTimeNotification.text = eTypeNotAllDay?.value?.let { getString(it) }
            }

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     *   Show dialog choose start time and end time
     */
    private fun showEndTimeDialog() {
        // Any part not yet set defaults to the current hour or minute, so a first opening shows
        // now to now.
        FormStartAndEndTimeDialog()
            .setStartHour(googleCalendar?.fromHour?.hour ?: DateTime.now().hourOfDay)
            .setStartMinute(googleCalendar?.fromHour?.minute ?: DateTime.now().minuteOfHour)
            .setEndHour(googleCalendar?.toHour?.hour ?: DateTime.now().hourOfDay)
            .setEndMinute(googleCalendar?.toHour?.minute ?: DateTime.now().minuteOfHour)
            .setConsumer { startHour, startMinute, endHour, endMinute ->
                var fromHour = StringBuilder()
                var toHour = StringBuilder()
                // Creates the hour holders on first use so the assignments below have objects to
                // write into.
                if (googleCalendar?.fromHour == null) {
                    googleCalendar?.fromHour = FromHour()
                }
                if (googleCalendar?.toHour == null) {
                    googleCalendar?.toHour = ToHour()
                }
                googleCalendar?.fromHour?.hour = startHour
                // The text forms are padded without a separator, e.g. start 9:05 and end 14:30
                // give fromHourText "0905" and toHourText "1430".
                if ((startHour ?: 0) >= 10) {
                    fromHour.append(startHour)
                } else {
                    fromHour.append("0")
                    fromHour.append(startHour)
                }
                if ((startMinute ?: 0) >= 10) {
                    fromHour.append(startMinute)
                } else {
                    fromHour.append("0")
                    fromHour.append(startMinute)
                }
                if ((endHour
                        ?: 0) >= 10
                ) {
                    toHour.append(endHour)
                } else {
                    toHour.append("0")
                    toHour.append(endHour)
                }
                if ((endMinute
                        ?: 0) >= 10
                ) {
                    toHour.append(endMinute)
                } else {
                    toHour.append("0")
                    toHour.append(endMinute)
                }
                googleCalendar?.fromHour?.minute = startMinute
                googleCalendar?.toHour?.hour = endHour
                googleCalendar?.toHour?.minute = endMinute
                googleCalendar?.fromHourText = fromHour.toString()
                googleCalendar?.toHourText = toHour.toString()
                // Shows the new range and then revalidates, since tvHour is required in the timed
                // form.
                setTextHour()
                enableAddCalendar()
            }.show(childFragmentManager)
    }

    /**
     *  Validate add calendar
     */
    private fun validateAddCalendar(): Boolean {
        // Checks what is displayed rather than the stored fields: the title always, the day and
        // hour range in the timed form, and both dates in the all-day form.
        if (requireView().edTitle.text.isNullOrEmpty()) return false
        if (!requireView().swAllDay.isChecked) {
            if (requireView().tvDate.text.isNullOrEmpty()) return false
            if (requireView().tvHour.text.isNullOrEmpty()) return false
        } else {
            if (requireView().tvStartDate.text.isNullOrEmpty()) return false
            if (requireView().tvEndDate.text.isNullOrEmpty()) return false
        }
        return true
    }

    override fun initView(view: View) {
        try {
            // Sets the status bar to the screen's light grey background before any data is loaded.
            mActivity.window.statusBarColor = Color.parseColor("#f5f6f8");
            getDataBundle()
            initData()
            initListener()
            enableAddCalendar()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getPresenter() = AddTaskCalendarPresenter(this, compositeDisposable)

    override fun getLayoutId() = R.layout.fragment_add_task_calendar

    /**
     * After the presenter reports success, the screen closes just as it does after a direct add.
     */
    override fun onSuccessAddTaskCalendar() {
        mActivity.onBackPressed()
    }
}
