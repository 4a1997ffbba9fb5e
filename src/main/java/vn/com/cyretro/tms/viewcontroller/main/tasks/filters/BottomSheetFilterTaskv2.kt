/*
 * Shows a bottom sheet of six time ranges for the task list and reports the chosen range through a
 * callback. The caller should set the filter and callback with the chaining setters before the
 * view is built, because initView reads currentFilter to mark the selected row and to label the
 * custom row. Tapping a preset writes its enum into that same TaskGetParam and reports it at once.
 * Tapping the custom row first opens a date range dialog and reports only after both dates come
 * back. Closing with the icon reports nothing.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.filters

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseBottomSheetDialogFragment
import vn.com.cyretro.tms.entity.ExtKeyPair
import vn.com.cyretro.tms.entity.enums.EnumTimeFilter
import vn.com.cyretro.tms.entity.tasks.TaskGetParam
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.viewcontroller.main.dialogs.DialogChooseFromAndEndDate

class BottomSheetFilterTaskv2: BaseBottomSheetDialogFragment() {
    /**
     * Receives the edited filter once per completed pick, right before the sheet dismisses itself.
     */
    private var consumer: ((TaskGetParam?) -> Unit)? = null
    /**
     * Edited in place rather than copied, so the caller's own TaskGetParam object changes too.
     */
    private var currentFilter: TaskGetParam? = null
    override fun getLayoutId(): Int = R.layout.bottom_sheet_task_filter_v2
    override fun initView(rootView: View) {
        // Each option becomes an ExtKeyPair keyed by its enum name, with isSelected true only for
        // the enum currentFilter already holds; if currentFilter is null, no row is marked.
        val list = arrayListOf<EnumTimeFilter>(
            EnumTimeFilter.LAST_7_DAYS,
            EnumTimeFilter.LAST_30_DAYS,
            EnumTimeFilter.THIS_WEEK,
            EnumTimeFilter.THIS_MONTH,
            EnumTimeFilter.THIS_YEAR,
            EnumTimeFilter.CUSTOM,
        ).asSequence().map {
            // A selected custom option shows its date range instead of its title
            ExtKeyPair(it.name, textValue = if (it==EnumTimeFilter.CUSTOM) {
                if (currentFilter?.timeFilterEnum==it) {
                    val fromDate = currentFilter?.fromDateCalendar?.time
                    val toDate = currentFilter?.toDateCalendar?.time
                    getString(R.string.template_from_to_date,DateTimeUtil.convertDateToString(fromDate, "dd/MM/yyyy"),DateTimeUtil.convertDateToString(toDate, "dd/MM/yyyy"))
                } else getString(it.title) }
            else getString(it.title),isSelected = currentFilter?.timeFilterEnum==it)
        }.toCollection(arrayListOf())
        requireView().findViewById<RecyclerView>(R.id.rvData).apply {
            layoutManager = LinearLayoutManager(context)
            setHasFixedSize(true)
            adapter = DateOptionFilterAdapter(mActivity, list) {
                it?.isSelected = true
                // Keys are enum names (see it.name above), so valueOf maps them back. The enum is
                // stored only when the choice is reported, so currentFilter keeps its previous
                // value if no custom range comes back.
                val selectedType = currentFilter?.let { filter -> it?.key?.let { it1 -> EnumTimeFilter.valueOf(value = it1) } ?: filter.timeFilterEnum }
                // If currentFilter is null, selectedType is null and the when falls to the else
                // branch, which reports null and dismisses.
                selectedType.let { type ->
                    when (type) {
                        EnumTimeFilter.CUSTOM -> {
                            // The dialog starts from the stored range; if it returns a missing
                            // date, the sheet stays open and currentFilter is unchanged.
                            DialogChooseFromAndEndDate()
                                .setFromDate(currentFilter?.fromDateCalendar)
                                .setToDate(currentFilter?.toDateCalendar)
                                .setConsumer { fromDate, toDate ->
                                    if (fromDate != null && toDate != null) {
                                        currentFilter?.timeFilterEnum = EnumTimeFilter.CUSTOM
                                        currentFilter?.setFromDate(fromDate)
                                        currentFilter?.setToDate(toDate)
                                        consumer?.invoke(currentFilter)
                                        dismissAllowingStateLoss()
                                    }
                                }
                                .show(parentFragmentManager)
                        }
                        else -> {
                            // For example, tapping the THIS_MONTH row sets timeFilterEnum to
                            // THIS_MONTH; the stored from and to calendars are not touched here.
                            if (type != null) currentFilter?.timeFilterEnum = type
                            consumer?.invoke(currentFilter)
                            dismissAllowingStateLoss()
                        }
                    }
                }
            }
        }
        // Dismisses without calling the consumer, so the caller sees no change.
        requireView().findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    /**
     * Returns this so the setters can be chained before showing.
     */
    fun setConsumer(consumer: ((TaskGetParam?) -> Unit)?): BottomSheetFilterTaskv2 {
        this.consumer = consumer
        return this
    }

    fun setCurrentFilter(currentFilter: TaskGetParam?): BottomSheetFilterTaskv2 {
        this.currentFilter = currentFilter
        return this
    }
}
