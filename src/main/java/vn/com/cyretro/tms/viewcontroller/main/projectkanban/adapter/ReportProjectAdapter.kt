/*
 * Draws the project report screen as a RecyclerView whose rows come from reportList, and each
 * row's type picks one of four holders. The screen fills the public list and titles and calls the
 * setters, then refreshes; the setters only store values, so each bind reads whatever was set
 * last. Taps leave the adapter by different routes: member bars go to consumer through their
 * holder, quadrant taps go to callbackEisenhower, and the period pickers and the report chooser go
 * to the listener interfaces. Choosing a report does not change mSelectedReport here, so the
 * listener has to set it back and refresh.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.adapter

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.EnumEmployeeReport
import vn.com.cyretro.tms.entity.project.EMarkImportance
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.project.member.ObjectPopup
import vn.com.cyretro.tms.entity.reportproject.EType
import vn.com.cyretro.tms.entity.reportproject.ReportProjectEntity
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.report.popup.FilterProjectCountPopup
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.viewholder.EisenhowerViewHolder
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.viewholder.ReportSumTaskByUserViewHolder
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.viewholder.ReportTaskCountViewHolder
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.viewholder.ReportTaskUserByDateViewHolder

/**
 * The project report: one row per entry of reportList, drawn by its type (task status, Eisenhower
 * matrix, progress by date, tasks by member). Taps on a member row reach consumer with the member,
 * the chosen part and the report type.
 */
class ReportProjectAdapter(
    private val context: Context,
    private val consumer: (mId: String?, importanceEnum: Int?, reportType: Int?) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The screen fills and clears this list; the adapter never changes it and sends no change
     * notice.
     */
    val reportList = ArrayList<ReportProjectEntity>()
    var titleTaskByDate: String = ""
    var titleTaskByUser: String = ""
    private var project: Project? = null
    /**
     * Passed on to the member rows' bindData; it stays 0 until setWidth is called.
     */
    private var width: Int = 0
    /**
     * Holds an EnumEmployeeReport code, not a chooser position; it picks the member rows' legend
     * and bars and the ticked entry in the chooser.
     */
    private var mSelectedReport: Int = EnumEmployeeReport.REPORT_DONE_AND_NOT_DONE.getType()
    /**
     * Null hides the average progress line of the task-count row.
     */
    private var progress: Float? = null
    /**
     * Scale values handed to the member rows and the by-date rows along with their lists.
     */
    private var biggestNumberUser: Double = 0.0
    private var biggestNumberDate: Int = 0
    private var callbackEisenhower: ((Int) -> Unit)? = null
    private var onClickDateTime: OnClickDateTime? = null
    private var onClickUser: OnClickUser? = null

    interface OnClickDateTime {
        fun onClickDateTime()
    }

    interface OnClickUser {
        /**
         * type is the position of the chosen report in the report chooser.
         */
        fun onChooseOptionReport(type: Int)
        fun onClickUser()
    }

    fun setProject(project: Project) {
        this.project = project
    }

    fun setWidth(width: Int) {
        this.width = width
    }

    /**
     * reportType is an EnumEmployeeReport code.
     */
    fun setMSelectedReport(reportType: Int) {
        // Only stores the code; the member row shows the new report after its next bind.
        this.mSelectedReport = reportType
    }

    fun setProgress(progress: Float?) {
        this.progress = progress
    }

    fun setBiggestNumberUser(biggestNumber: Double) {
        this.biggestNumberUser = biggestNumber
    }

    fun setBiggestNumberDate(biggestNumber: Int) {
        this.biggestNumberDate = biggestNumber
    }

    fun setCallbackEisenhower(callback: (Int) -> Unit) {
        this.callbackEisenhower = callback
    }

    fun setOnClickDateTime(listener: OnClickDateTime) {
        this.onClickDateTime = listener
    }

    fun setOnClickUser(listener: OnClickUser) {
        this.onClickUser = listener
    }

    override fun getItemCount(): Int = reportList.size

    /**
     * The view type is the entity's own type value, so onCreateViewHolder has to recognise the
     * EType values; any other value gets the task-count holder.
     */
    override fun getItemViewType(position: Int): Int = reportList[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        return when (viewType) {
            EType.REPORT_EISENHOWER.getValue() ->
                EisenhowerViewHolder(inflater.inflate(R.layout.item_report_eisenhower, parent, false))
            EType.REPORT_TASK_USER_BY_DATE.getValue() ->
                ReportTaskUserByDateViewHolder(inflater.inflate(R.layout.item_report_task_by_date, parent, false))
            // Only this holder receives consumer; the other rows reach the screen through the
            // adapter's own listeners.
            EType.REPORT_SUM_TASK_BY_USER.getValue() ->
                ReportSumTaskByUserViewHolder(inflater.inflate(R.layout.item_report_task_by_user, parent, false), consumer)
            else ->
                ReportTaskCountViewHolder(inflater.inflate(R.layout.item_report_task_count, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        try {
            val entity = reportList[position]
            // Dispatch goes by the holder's class, and because onCreateViewHolder maps each type
            // to one class, the two always agree.
            when (holder) {
                is ReportTaskCountViewHolder -> bindTaskCount(holder, entity, position)
                is EisenhowerViewHolder -> bindEisenhower(holder, entity, position)
                is ReportTaskUserByDateViewHolder -> bindTaskByDate(holder, entity)
                is ReportSumTaskByUserViewHolder -> bindTaskByUser(holder, entity)
            }
        } catch (e: Exception) {
            // A failing bind is reported to MISACommon.handleException instead of crashing the
            // list.
            MISACommon.handleException(e)
        }
    }

    private fun bindTaskCount(holder: ReportTaskCountViewHolder, entity: ReportProjectEntity, position: Int) {
        // Without a project the whole row stays unbound, the counts included.
        val project = project ?: return
        holder.tvProjectName.text = project.projectName
        val tvAvgProgress = holder.itemView.findViewById<TextView>(R.id.tvAvgProgress)
        val avg = progress
        if (avg == null) {
            tvAvgProgress.visibility = View.GONE
        } else {
            tvAvgProgress.visibility = View.VISIBLE
            // Math.round on the Float gives an Int and rounds halves up, so 66.6 shows as 67% and
            // 12.5 as 13%.
            tvAvgProgress.text = context.getString(R.string.kb_avg_progress, "${Math.round(avg)}%")
        }
        holder.binData(entity.reportTaskCount, position, project)
    }

    private fun bindEisenhower(holder: EisenhowerViewHolder, entity: ReportProjectEntity, position: Int) {
        // The quadrant listeners are set again on every bind, so a recycled row always calls the
        // current callbackEisenhower.
        holder.binData(entity.reportEisenhower, position)
        val quadrants = mapOf(
            R.id.lnQuadrantBoth to EMarkImportance.BOTH,
            R.id.lnQuadrantImportance to EMarkImportance.IMPORTANCE,
            R.id.lnQuadrantUrgency to EMarkImportance.URGENCY,
            R.id.lnQuadrantNone to EMarkImportance.NONE
        )
        quadrants.forEach { (id, mark) ->
            holder.itemView.findViewById<View>(id).setOnClickListener {
                // Sends the quadrant's EMarkImportance value; if no callback is set, the tap does
                // nothing.
                callbackEisenhower?.invoke(mark.value)
            }
        }
    }

    private fun bindTaskByDate(holder: ReportTaskUserByDateViewHolder, entity: ReportProjectEntity) {
        holder.tvDate.text = titleTaskByDate
        holder.rlSelectDate.setOnClickListener { onClickDateTime?.onClickDateTime() }
        val list = entity.reportTaskUserByDate
        // An empty list swaps the chart for the no-data view; both views are set every time
        // because rows are recycled.
        if (list.isEmpty()) {
            holder.lnData.visibility = View.GONE
            holder.lnNoData.visibility = View.VISIBLE
        } else {
            holder.lnData.visibility = View.VISIBLE
            holder.lnNoData.visibility = View.GONE
            holder.initMapReportTaskUserByDate(context, list, biggestNumberDate)
        }
    }

    private fun bindTaskByUser(holder: ReportSumTaskByUserViewHolder, entity: ReportProjectEntity) {
        holder.tvDate.text = titleTaskByUser
        holder.rlSelectDate.setOnClickListener { onClickUser?.onClickUser() }
        // The options are rebuilt on every bind, so the label and the ticked entry follow the
        // current mSelectedReport.
        val options = reportOptions()
        // A code that matches no option leaves the label empty.
        holder.tvReportByUser.text = options.firstOrNull { it.code == mSelectedReport }?.option
        holder.tvReportByUser.setOnClickListener { anchor -> showReportChooser(anchor, options) }
        // The legend is set whether or not there is data, so the header stays correct for an empty
        // period.
        setUpLegend(holder)
        val list = entity.reportSumByTaskByUser
        if (list.isEmpty()) {
            holder.lnData.visibility = View.GONE
            holder.lnNoData.visibility = View.VISIBLE
        } else {
            holder.lnData.visibility = View.VISIBLE
            holder.lnNoData.visibility = View.GONE
            // The bars get the same report code as the legend, so the two agree.
            holder.bindData(context, list, biggestNumberUser, width, mSelectedReport)
        }
    }

    /**
     * The reports a member row can show, in chooser order; code is the EnumEmployeeReport code.
     */
    private fun reportOptions(): ArrayList<ObjectPopup> {
        // The order matters, because onChooseOptionReport receives the index in this list:
        // position 0 is done-and-not-done and position 3 is delayed.
        return arrayListOf(
            ObjectPopup(
                option = context.getString(R.string.kb_report_type_done_and_not_done),
                code = EnumEmployeeReport.REPORT_DONE_AND_NOT_DONE.getType()
            ),
            ObjectPopup(
                option = context.getString(R.string.kb_report_type_done),
                code = EnumEmployeeReport.REPORT_DONE.getType()
            ),
            ObjectPopup(
                option = context.getString(R.string.kb_report_type_not_done),
                code = EnumEmployeeReport.REPORT_NOT_DONE.getType()
            ),
            ObjectPopup(
                option = context.getString(R.string.kb_report_type_delayed),
                code = EnumEmployeeReport.REPORT_AMOUNT_OF_WORK_DELAYED.getType()
            )
        ).onEach { it.isSelected = it.code == mSelectedReport }
    }

    private fun showReportChooser(anchor: View, options: ArrayList<ObjectPopup>) {
        // A new popup is built on each tap and holds the options list built at bind time.
        val popup = FilterProjectCountPopup(context)
        popup.setData(options)
        popup.onClickFilterPopup = object : FilterProjectCountPopup.OnClickFilterPopup {
            override fun onClickFilterPopup(entity: ObjectPopup, position: Int) {
                // Only the index goes out. Tapping the third entry sends 2, which the listener
                // must map to REPORT_NOT_DONE and pass back through setMSelectedReport before a
                // refresh shows it.
                onClickUser?.onChooseOptionReport(position)
            }
        }
        popup.showAsDropDown(anchor, 0, 8, Gravity.BOTTOM)
    }

    /**
     * Shows the legend entries of the chosen report, in the order the bars are drawn.
     */
    private fun setUpLegend(holder: ReportSumTaskByUserViewHolder) {
        // The delayed report shows only the delay pair; every other code shows the completed pair,
        // and REPORT_DONE also adds the done-late entry.
        val isDelayed = mSelectedReport == EnumEmployeeReport.REPORT_AMOUNT_OF_WORK_DELAYED.getType()
        holder.llReportTotalDelay.visibility = if (isDelayed) View.VISIBLE else View.GONE
        holder.llReportTotalNotDelay.visibility = if (isDelayed) View.VISIBLE else View.GONE
        holder.llComplete.visibility = if (isDelayed) View.GONE else View.VISIBLE
        holder.llInComplete.visibility = if (isDelayed) View.GONE else View.VISIBLE
        holder.llDesDoneOutOfDate.visibility =
            if (mSelectedReport == EnumEmployeeReport.REPORT_DONE.getType()) View.VISIBLE else View.GONE
        // The completed and incomplete slots are reused with different labels and colours for each
        // report. REPORT_DONE fills three entries, REPORT_NOT_DONE fills two, and the delayed
        // report fills its own two. Any other code, the default included, gets completed and not
        // completed.
        when (mSelectedReport) {
            EnumEmployeeReport.REPORT_DONE.getType() -> {
                setLegend(holder.tvCompleted, holder.ivCompleted, R.string.kb_done_early, R.color.statusCompletedBefore)
                setLegend(holder.tvInComplete, holder.cvInComplete, R.string.kb_done_on_time, R.color.statusCompletedOnTime)
                setLegend(holder.tvDonOutOfDate, holder.cvDoneOutOfDate, R.string.kb_done_late, R.color.statusCompletedLate)
            }
            EnumEmployeeReport.REPORT_NOT_DONE.getType() -> {
                setLegend(holder.tvCompleted, holder.ivCompleted, R.string.kb_in_progress, R.color.statusUncompleted)
                setLegend(holder.tvInComplete, holder.cvInComplete, R.string.kb_overdue, R.color.statusOutOfDate)
            }
            EnumEmployeeReport.REPORT_AMOUNT_OF_WORK_DELAYED.getType() -> {
                setLegend(holder.tvReportTotalDelay, holder.cvReportTotalDelay, R.string.kb_delayed, R.color.statusOutOfDate)
                setLegend(holder.tvReportTotalNotDelay, holder.cvReportTotalNotDelay, R.string.kb_not_delayed, R.color.statusCompletedOnTime)
            }
            else -> {
                setLegend(holder.tvCompleted, holder.ivCompleted, R.string.kb_completed, R.color.statusCompletedOnTime)
                setLegend(holder.tvInComplete, holder.cvInComplete, R.string.kb_not_completed, R.color.statusUncompleted)
            }
        }
    }

    /**
     * The colour is looked up through ContextCompat from a resource id, so colorId must be a
     * colour resource, not a colour value.
     */
    private fun setLegend(text: TextView, swatch: androidx.cardview.widget.CardView, textId: Int, colorId: Int) {
        text.text = context.getString(textId)
        swatch.setCardBackgroundColor(ContextCompat.getColor(context, colorId))
    }
}
