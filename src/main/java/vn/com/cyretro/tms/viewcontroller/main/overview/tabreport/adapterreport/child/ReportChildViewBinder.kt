/*
 * Each bind rewrites the names, date, counts, legend listeners and visibility from the row. When a
 * card has tasks, it also rebuilds the pie data, colours, centre text and chart listener. A card
 * whose six counts sum to zero shows the no-data layout and skips the chart setup. Counts come
 * from six nullable fields, with null read as 0. titleTaskByDate belongs to the binder, so one
 * change affects every card at its next bind.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.adapterreport.child

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.chinalwb.are.android.inner.Html
import com.drakeet.multitype.ItemViewBinder
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.EnumSettingOption
import vn.com.cyretro.tms.entity.overview.tabreport.ListProjectEntity
import vn.com.cyretro.tms.model.report.TaskStateOverview

/**
 * One card of the status report: a pie chart of a project's (or a department's, or the
 * company's) tasks by state, with the count of each state beside it. Tapping a slice or a legend
 * row calls consumer with the row's id (the department for department rows, else the project),
 * the overview chart code of that state and the row's grouping (a row without one is a project
 * row).
 */
class ReportChildViewBinder(
    val context: Context,
    val consumer: (projectID: Int?, isShowDefault: Int?, settingType: String?) -> Unit
) : ItemViewBinder<ListProjectEntity, ReportChildViewBinder.ViewHolder>() {

    /**
     * The period shown under each card; shared by all rows, seen at the next bind.
     */
    var titleTaskByDate: String? = context.getString(R.string.last_7_days)

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder =
        ViewHolder(inflater.inflate(R.layout.item_report_task_child, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, item: ListProjectEntity) {
        try {
            // Falls back from settingType to typeSetting to by-project. A row with both null is
            // therefore a project row and reports projectID.
            val settingType = item.settingType ?: item.typeSetting
            ?: EnumSettingOption.SETTING_BY_PROJECT.typeSetting
            // Only the by-department type uses departmentID; every other type, known or not, uses
            // projectID.
            val id = if (settingType == EnumSettingOption.SETTING_BY_DEPARTMENT.typeSetting) {
                item.departmentID
            } else {
                item.projectID
            }
            holder.tvName.text = item.projectName
            // The title is hidden when the name is null or empty.
            holder.tvName.visibility = if (item.projectName.isNullOrEmpty()) View.GONE else View.VISIBLE
            holder.tvNameNoData.text = item.projectName
            holder.tvNameNoData.visibility = holder.tvName.visibility
            holder.tvDate.text = titleTaskByDate

            // Slices in legend order: early, on time, late, waiting approval, not done, overdue,
            // with the slice codes of the overview charts (8, 1, 2, 3, 5, 4).
            val states = arrayListOf(
                TaskStateOverview(item.beforeDoneFinishDate?.toInt() ?: 0, 8),
                TaskStateOverview(item.doneFinishDate?.toInt() ?: 0, 1),
                TaskStateOverview(item.doneOutOfDate?.toInt() ?: 0, 2),
                TaskStateOverview(item.waitApproval?.toInt() ?: 0, 3),
                TaskStateOverview(item.notDone?.toInt() ?: 0, 5),
                TaskStateOverview(item.outDate?.toInt() ?: 0, 4)
            )
            // Indexed like states; the two lists must stay in the same order.
            val colors = arrayListOf(
                ContextCompat.getColor(context, R.color.statusCompletedBefore),
                ContextCompat.getColor(context, R.color.statusCompletedOnTime),
                ContextCompat.getColor(context, R.color.statusCompletedLate),
                ContextCompat.getColor(context, R.color.statusWaitingForApproval),
                ContextCompat.getColor(context, R.color.statusUncompleted),
                ContextCompat.getColor(context, R.color.statusOutOfDate)
            )
            // Also in states order, so each count lands in its own legend row.
            val counts = listOf(
                holder.tvDoneEarly, holder.tvDone, holder.tvDoneExpired,
                holder.tvNotApprove, holder.tvNotDone, holder.tvExpired
            )
            states.forEachIndexed { index, state -> counts[index].text = (state.taskCount ?: 0).toString() }
            // legendRows follow states order, so tapping the fifth row reports code 5 (not done).
            // These listeners are set before the zero-total return below.
            holder.legendRows.forEachIndexed { index, row ->
                row.setOnClickListener {
                    MISACommon.disableView(it)
                    consumer.invoke(id, states[index].stateSelected, settingType)
                }
            }

            val total = states.sumOf { it.taskCount ?: 0 }
            // An empty card skips the chart, which also keeps the percentages below from dividing
            // by zero.
            if (total == 0) {
                holder.lnData.visibility = View.GONE
                holder.lnNoData.visibility = View.VISIBLE
                return
            }
            holder.lnData.visibility = View.VISIBLE
            holder.lnNoData.visibility = View.GONE

            // Empty states get no slice; their colours go with them so each slice keeps its own.
            val entries = ArrayList<PieEntry>()
            val sliceColors = ArrayList<Int>()
            states.forEachIndexed { index, state ->
                val count = state.taskCount ?: 0
                if (count > 0) {
                    // Example: counts 2, 6, 0, 0, 2, 0 give a total of 10 and slices of 20, 60 and
                    // 20, coloured early, on time and not done. The state rides along as entry
                    // data so that a tap can find its code.
                    entries.add(PieEntry(count * 100f / total, state))
                    sliceColors.add(colors[index])
                }
            }
            val dataSet = PieDataSet(entries, "")
            dataSet.setDrawValues(false)
            dataSet.colors = sliceColors
            holder.pieChart.setDrawSliceText(false)
            holder.pieChart.description.isEnabled = false
            holder.pieChart.legend.isEnabled = false
            holder.pieChart.holeRadius = 70f
            holder.pieChart.setCenterTextSize(15f)
            // Clears any highlight left on a reused chart from an earlier row.
            holder.pieChart.highlightValue(null)
            holder.pieChart.data = PieData(dataSet)
            // Shows the total in bold and enlarged above the tab_task string, for example 10 over
            // that label.
            holder.pieChart.setCenterText(
                Html.fromHtml(
                    "<b><big><big>" + total + "</big></big></b>" + "<br>" + context.getString(R.string.tab_task)
                )
            )
            holder.pieChart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
                override fun onValueSelected(e: Entry?, h: Highlight?) {
                    // Entries whose data is not a TaskStateOverview are ignored.
                    val state = e?.data as? TaskStateOverview ?: return
                    consumer.invoke(id, state.stateSelected, settingType)
                }

                // Deselecting a slice reports nothing.
                override fun onNothingSelected() {
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        val tvDate: TextView = itemView.findViewById(R.id.tvDate)
        val tvNameNoData: TextView = itemView.findViewById(R.id.tvNameNoData)
        val pieChart: PieChart = itemView.findViewById(R.id.pieChart)
        val lnData: LinearLayout = itemView.findViewById(R.id.lnData)
        val lnNoData: LinearLayout = itemView.findViewById(R.id.lnNoData)
        val tvDoneEarly: TextView = itemView.findViewById(R.id.tvDoneEarly)
        val tvDone: TextView = itemView.findViewById(R.id.tvDone)
        val tvDoneExpired: TextView = itemView.findViewById(R.id.tvDoneExpired)
        val tvNotApprove: TextView = itemView.findViewById(R.id.tvNotApprove)
        val tvNotDone: TextView = itemView.findViewById(R.id.tvNotDone)
        val tvExpired: TextView = itemView.findViewById(R.id.tvExpired)
        /**
         * Must stay in the same order as states in onBindViewHolder, because a row's index picks
         * its state code.
         */
        val legendRows: List<LinearLayout> = listOf(
            itemView.findViewById(R.id.lnDoneEarly),
            itemView.findViewById(R.id.lnDone),
            itemView.findViewById(R.id.lnDoneExpired),
            itemView.findViewById(R.id.lnNotApprove),
            itemView.findViewById(R.id.lnNotDone),
            itemView.findViewById(R.id.lnExpired)
        )
    }
}
