/*
 * Shows a task filter panel that reports filter changes to a callback supplied by the caller.
 * newInstance stores the starting filter and the callback in fields before the fragment is shown.
 * initView then wires the click handlers and fills the date label from that filter. The date row
 * opens a from/to picker whose result is written into the same filter object and sent as a live
 * update (isClose false). The close and cancel actions send isClose true. The status and tag rows
 * hide the lnFilter container.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.filters

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import java.util.ArrayList
import java.util.Calendar

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.tasks.TaskFilterEntity
import vn.com.cyretro.tms.entity.tasks.TaskTagEntity
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.viewcontroller.main.dialogs.DialogChooseFromAndEndDate

class TaskFilterFragment : BaseFragment<TaskFilterPresenter>() {

    /**
     * Holds the same object passed to newInstance, so date picks change the caller's filter in
     * place; it stays null until a filter is passed or a date is picked.
     */
    private var currentFilter: TaskFilterEntity? = null
    /**
     * The second argument tells the caller whether to close the panel (true) or just apply the
     * filter (false).
     */
    private var consumer: ((taskFilterEntity: TaskFilterEntity?, isClose: Boolean) -> Unit)? = null

    private var listTag: ArrayList<TaskTagEntity> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.dialog_filter_task
    }

    private fun initOnClick() {
        requireView().findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener {
            MISACommon.disableView(it)

            // Closing sends null, meaning no new filter; cancelling below sends a fresh default
            // TaskFilterEntity so the caller can reset to no filtering.
            consumer?.invoke(null, true)
        }

        requireView().findViewById<TextView>(R.id.tvCancelFilter).setOnClickListener {
            MISACommon.disableView(it)

            consumer?.invoke(TaskFilterEntity(), true)
        }

        requireView().findViewById<RelativeLayout>(R.id.rlDate).setOnClickListener {
            MISACommon.disableView(it)

            // The picker opens on the current range; either date may be null when no filter has
            // been set yet.
            DialogChooseFromAndEndDate()
                .setFromDate(currentFilter?.fromDate)
                .setToDate(currentFilter?.toDate)
                .setConsumer { calendarFrom: Calendar?, calendarTo: Calendar? ->
                    if (currentFilter == null) currentFilter = TaskFilterEntity()
                    currentFilter?.fromDate = calendarFrom
                    // If currentFilter was null, a fresh default entity holds both dates and is
                    // passed to consumer below with false.
                    currentFilter?.toDate = calendarTo
                    // Updates the label before notifying the caller, so the panel already shows
                    // the new range when the callback runs.
                    setTextDate()

                    consumer?.invoke(currentFilter, false)
                }
                .show(parentFragmentManager)
        }

        requireView().findViewById<RelativeLayout>(R.id.rlSort).setOnClickListener {
            MISACommon.disableView(it)
        }

        requireView().findViewById<RelativeLayout>(R.id.rlStatus).setOnClickListener {
            MISACommon.disableView(it)
            // Hides the whole lnFilter container; the tag row below does the same.
            requireView().findViewById<LinearLayout>(R.id.lnFilter).visibility = View.GONE

        }

        requireView().findViewById<RelativeLayout>(R.id.rlTag).setOnClickListener {
            MISACommon.disableView(it)
            requireView().findViewById<LinearLayout>(R.id.lnFilter).visibility = View.GONE
        }
    }

    /**
     * Formats both dates as dd/MM/yyyy into the from/to template. A null filter or null date
     * reaches DateTimeUtil as a null time, so the text shown for a missing date depends on that
     * helper.
     */
    private fun setTextDate() {
        requireView().findViewById<TextView>(R.id.tvDate).text =
            getString(
                R.string.template_from_to_date,
                DateTimeUtil.convertDateToString(currentFilter?.fromDate?.time, "dd/MM/yyyy"),
                DateTimeUtil.convertDateToString(currentFilter?.toDate?.time, "dd/MM/yyyy")
            )
    }

    private fun setTextStatus(){

    }

    /**
     * Click handlers are wired first, then the labels are filled from the filter set by
     * newInstance; requireView works here because the view already exists.
     */
    override fun initView(view: View) {
        initOnClick()
        setTextDate()
        setTextStatus()
    }

    override fun getPresenter(): TaskFilterPresenter {
        return TaskFilterPresenter()
    }

    companion object {

        /**
         * Both values are plain fields set on the new instance; consumer may be null, in which
         * case every callback call is skipped.
         */
        fun newInstance(
            currentFilter: TaskFilterEntity?,
            consumer: ((taskFilterEntity: TaskFilterEntity?, isClose: Boolean) -> Unit)? = null
        ): TaskFilterFragment {
            val taskFilterFragment = TaskFilterFragment()
            taskFilterFragment.currentFilter = currentFilter
            taskFilterFragment.consumer = consumer
            return taskFilterFragment
        }
    }

}
