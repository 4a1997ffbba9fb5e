/*
 * Lets the user pick one day of the week and one week of the month, shows the pair as a single
 * label, and hands both choices to a callback when Done is tapped. newInstance stores the
 * preselected pairs. initView then builds fresh lists from the two enums, marks the entries whose
 * keys match, and re-points the selections at those list entries. Each adapter's click callback
 * moves the selection flag inside its own list and refreshes the label. Because dateSelected and
 * weekSelected are the same objects the adapters display, clearing their isSelected flag updates
 * the old row.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.repeates.dialogs

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.ExtKeyPair
import vn.com.cyretro.tms.entity.enums.DayInWeekEnum
import vn.com.cyretro.tms.entity.enums.WeekInMonthEnum
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.repeates.adapters.DayInWeekAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.repeates.adapters.WeekInMonthAdapter

class TaskRepeatByYearSelectWeekInMonthDialog : BaseDialogFragment() {
    /**
     * Until initDataView runs, this holds the caller's pair. Afterwards it holds the matching
     * entry of dates, or null if no key matched.
     */
    private var dateSelected: ExtKeyPair? = null
    private var weekSelected: ExtKeyPair? = null
    private var dates: ArrayList<ExtKeyPair>? = null
    private var weeks: ArrayList<ExtKeyPair>? = null
    /**
     * Renaming the JVM setter avoids a platform declaration clash with the explicit setConsumer
     * method, which has the same name and parameter type.
     */
    @set:JvmName("assignConsumer")
    var consumer: ((ExtKeyPair?, ExtKeyPair?) -> Unit)? = null
    override fun getLayoutId(): Int {
        return R.layout.dialog_task_repeat_select_week_in_month
    }

    override fun getLayoutWidth(): Int {
        // Leaves a margin of _50sdp across the screen width. For example, a 1080px screen with
        // _50sdp resolving to 150px gives a 930px dialog.
        return MISACommon.getScreenWidth(activity!!) - (resources.getDimensionPixelOffset(R.dimen._50sdp))
    }

    companion object {
        fun newInstance(
            dateSelected: ExtKeyPair?,
            weekSelected: ExtKeyPair?
        ): TaskRepeatByYearSelectWeekInMonthDialog {
            val dialog = TaskRepeatByYearSelectWeekInMonthDialog()
            dialog.dateSelected = dateSelected
            dialog.weekSelected = weekSelected
            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-created by the system, the dialog has lost its preselection and consumer, so Done
        // could not deliver the choice: it closes instead.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    lateinit var dateAdapter: DayInWeekAdapter
    lateinit var weekAdapter: WeekInMonthAdapter

    /**
     * Builds new ExtKeyPair objects on each call, so selection flags set here never touch the
     * caller's pairs.
     */
    private fun initDataView() {
        dates = ArrayList<ExtKeyPair>().apply {
            DayInWeekEnum.values().forEach {
                this.add(
                    ExtKeyPair(
                        key = it.code,
                        keyInt = it.codeInt,
                        textValue = getString(it.textId),
                        isSelected = it.code == dateSelected?.key
                    )
                )
            }
        }
        // Replaces the caller's pair with the list's own object, or with null when no enum code
        // equals its key, so later clicks clear the flag on a row the adapter actually shows.
        dateSelected = dates?.firstOrNull { it.isSelected }
        weeks = ArrayList<ExtKeyPair>().apply {
            WeekInMonthEnum.values().forEach {
                this.add(
                    ExtKeyPair(
                        key = it.code,
                        keyInt = it.codeInt,
                        textValue = getString(it.textId),
                        isSelected = it.code == weekSelected?.key
                    )
                )
            }
        }
        weekSelected = weeks?.firstOrNull { it.isSelected }
    }

    @SuppressLint("SetTextI18n")
    private fun setTextSelected() {
        // The label is written only once a day is chosen. The week text is lowercased and appended
        // after a space. For example, "Monday" and "Last" give "Monday last"; with no week the
        // result keeps a trailing space.
        dateSelected?.let {
            requireView().findViewById<TextView>(R.id.tvSelected).text =
                (dateSelected?.textValue ?: "") + " " + (weekSelected?.textValue ?: "").toLowerCase()
        }
    }

    override fun initView(view: View) {
        // Must run before setTextSelected and the adapters, because both read the lists and
        // selections it builds.
        initDataView()
        setTextSelected()
        dateAdapter = DayInWeekAdapter(
            context!!,
            dates
        ) {
            // Clears the old flag before setting the new one. Tapping the current item therefore
            // leaves it selected. notifyDataSetChanged redraws every row, so both the old and new
            // rows update.
            dateSelected?.isSelected = false
            it?.isSelected = true
            dateSelected = it
            dateAdapter.notifyDataSetChanged()
            setTextSelected()
        }
        // Day entries are laid out three per row.
        requireView().findViewById<RecyclerView>(R.id.rvDayInWeek).layoutManager =
            GridLayoutManager(context, 3)
        requireView().findViewById<RecyclerView>(R.id.rvDayInWeek).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rvDayInWeek).adapter = dateAdapter

        weekAdapter = WeekInMonthAdapter(
            context!!,
            weeks
        ) {
            // Same single-choice swap as the day list, applied to the week entries.
            weekSelected?.isSelected = false
            it?.isSelected = true
            weekSelected = it
            weekAdapter.notifyDataSetChanged()
            setTextSelected()
        }
        requireView().findViewById<RecyclerView>(R.id.rvWeekInMonth).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvWeekInMonth).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rvWeekInMonth).adapter =
            weekAdapter

        requireView().findViewById<TextView>(R.id.tvDone).setOnClickListener {
            // Either argument can be null if nothing was preselected and the user tapped nothing
            // in that list.
            consumer?.invoke(dateSelected, weekSelected)
            dismissAllowingStateLoss()
        }

        requireView().findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener {
            // Closes without calling the consumer, so the caller receives no result.
            dismissAllowingStateLoss()
        }
    }

    /**
     * Returns the dialog itself so it can be chained after newInstance.
     */
    fun withConsumer(consumer: ((date: ExtKeyPair?, week: ExtKeyPair?) -> Unit)?): TaskRepeatByYearSelectWeekInMonthDialog {
        this.consumer = consumer
        return this
    }

    fun setConsumer(consumer: ((date: ExtKeyPair?, week: ExtKeyPair?) -> Unit)?): TaskRepeatByYearSelectWeekInMonthDialog {
        return withConsumer(consumer)
    }
}
