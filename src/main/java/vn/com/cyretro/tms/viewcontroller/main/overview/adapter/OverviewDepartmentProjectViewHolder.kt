/*
 * Binds one overview row that shows a department's six task counts as numbers and as a donut
 * chart. The constructor looks up the views and styles the chart once through findViewByID.
 * binData then shows the data layout, shows the no-data layout, or hides both. Only a department
 * row with at least one task goes to setShowData, which fills the counts and builds the chart
 * slices. Each slice carries its TaskStateOverview as entry data, and the chart's tap listener
 * reads it back to report the parent ID, the department flag and the selected state to the
 * optional consumer.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.adapter

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chinalwb.are.android.inner.Html
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.overview.DepartmentProjectEntity
import vn.com.cyretro.tms.entity.overview.OverviewItemEntity
import vn.com.cyretro.tms.model.report.TaskStateOverview

/**
 * consumer receives the parent ID, the isDepartment value as text (for example "1.0") and the
 * tapped slice's stateSelected; when it is null, taps do nothing.
 */
class OverviewDepartmentProjectViewHolder(itemView: View, context: Context, val consumer: ((Int?, String?, Int?) -> Unit)? = null) :
    OverviewViewHolder(itemView) {

    lateinit var lnData: LinearLayout
    lateinit var lnNoData: LinearLayout
    lateinit var tvName: TextView
    lateinit var tvNameNoData: TextView
    lateinit var pieChart: PieChart
    lateinit var tvDoneEarly: TextView
    lateinit var tvDone: TextView
    lateinit var tvNotDone: TextView
    lateinit var tvDoneExpired: TextView
    lateinit var tvExpired: TextView
    lateinit var tvNotApprove: TextView
    /**
     * Used to resolve the center-text string and the slice colors.
     */
    var mContext: Context = context

    init {
        findViewByID(itemView)
    }

    /**
     * Every count on data must be non-null. A null one throws at its !!, and the catch stops the
     * method: tvName is already set, but the counts and the chart keep what an earlier bind left.
     */
    private fun setShowData(data: DepartmentProjectEntity) {
        try {
            tvName.text = data.parentName
            val taskStateOverviewList = ArrayList<TaskStateOverview>()
            val countTaskDoneEarly = data.taskDoneEarly!!.toInt()
            val countTaskDone = data.taskDone!!.toInt()
            val countTaskDoneExpired = data.taskDoneExpired!!.toInt()
            val countTaskNotDone = data.taskNotDone!!.toInt()
            val countTaskExpired = data.taskExpired!!.toInt()
            val countTaskNotApprove = data.taskNotApproval!!.toInt()
            // This is the divisor for every slice percentage and the number shown in the chart
            // center. binData only calls this method when the six counts are not all zero.
            val totalTask =
                countTaskDoneEarly + countTaskDone + countTaskDoneExpired + countTaskNotDone + countTaskExpired + countTaskNotApprove
            tvDoneEarly.text = "$countTaskDoneEarly"
            tvDone.text = "$countTaskDone"
            tvDoneExpired.text = "$countTaskDoneExpired"
            tvNotDone.text = "$countTaskNotDone"
            tvExpired.text = "$countTaskExpired"
            tvNotApprove.text = "$countTaskNotApprove"
            // The order of this list fixes the order of the slices, and it must stay in step with
            // listColor below, which colors slices by position.
            taskStateOverviewList.add(TaskStateOverview(countTaskDoneEarly, 8))
            taskStateOverviewList.add(TaskStateOverview(countTaskDone, 1))
            taskStateOverviewList.add(TaskStateOverview(countTaskDoneExpired, 2))
            taskStateOverviewList.add(TaskStateOverview(countTaskNotApprove, 3))
            taskStateOverviewList.add(TaskStateOverview(countTaskNotDone, 5))
            taskStateOverviewList.add(TaskStateOverview(countTaskExpired, 4))
            val pieEntries = ArrayList<PieEntry>()
            for (i in taskStateOverviewList.size - 1 until 1) {
                if (taskStateOverviewList[i].taskCount == 0) {
                    taskStateOverviewList.remove(taskStateOverviewList[i])
                }
            }
            // Example: counts early 1, done 2, expired 1, others 0, total 4. The first five
            // entries give 25, 50, 0, 0, 0, so totalPecent is 75, and the last slice gets 100 - 75
            // = 25.
            var totalPecent = 0f
            for (i in taskStateOverviewList.indices) {
                // The last entry takes the remainder instead of its own ratio, so the slices add
                // up to exactly 100 despite float rounding.
                if (i == taskStateOverviewList.size - 1) {
                    pieEntries.add(
                        PieEntry(
                            100 - totalPecent,
                            taskStateOverviewList[i]
                        )
                    )
                } else {
                    val pecentDetail =
                        taskStateOverviewList[i].taskCount?.toFloat()!! / totalTask.toFloat() * 100
                    totalPecent += pecentDetail
                    // The TaskStateOverview is stored as the entry's data, so onValueSelected in
                    // binData can cast it back.
                    pieEntries.add(PieEntry(pecentDetail, taskStateOverviewList[i]))
                }
            }
            // The label is empty because findViewByID turns the legend off.
            val pieDataSet = PieDataSet(pieEntries, "")
            val pieData = PieData(pieDataSet)
            pieChart.data = pieData
            // The center shows the total in bold enlarged text, then a line break, then the
            // tab_task string.
            pieChart.centerText = Html.fromHtml("<b><big><big>" + totalTask + "</big></big></b><br>" + mContext.getString(
                R.string.tab_task
            ))
            pieDataSet.setDrawValues(false)
            // Colors are applied to entries by index, so the first color goes to done-early and
            // the last to expired.
            val listColor: ArrayList<Int> = ArrayList()
            listColor.add(ContextCompat.getColor(mContext, R.color.statusCompletedBefore))
            listColor.add(ContextCompat.getColor(mContext, R.color.statusCompletedOnTime))
            listColor.add(ContextCompat.getColor(mContext, R.color.statusCompletedLate))
            listColor.add(ContextCompat.getColor(mContext, R.color.statusWaitingForApproval))
            listColor.add(ContextCompat.getColor(mContext, R.color.statusUncompleted))
            listColor.add(ContextCompat.getColor(mContext, R.color.statusOutOfDate))
            pieDataSet.colors = listColor

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Null data, or a row whose isDepartment is not 1.0, hides both layouts, so the row takes no
     * visible space.
     */
    override fun binData(entity: OverviewItemEntity, position: Int) {
        try {
            if (entity.departmentProjectData == null) {
                lnData.visibility = View.GONE
                lnNoData.visibility = View.GONE
            } else {
                val departmentProjectData = entity.departmentProjectData!!
                if (departmentProjectData.isDepartment == 1.0) {
                    // When all six counts are zero, only the name is shown, in the no-data layout.
                    // This keeps setShowData from dividing by a zero total.
                    if (departmentProjectData.taskDone == 0.0 && departmentProjectData.taskNotDone == 0.0 && departmentProjectData.taskDoneExpired == 0.0 && departmentProjectData.taskExpired == 0.0 && departmentProjectData.taskNotApproval == 0.0 && departmentProjectData.taskDoneEarly == 0.0) {
                        lnData.visibility = View.GONE
                        lnNoData.visibility = View.VISIBLE
                        tvNameNoData.text = departmentProjectData.parentName
                    } else {
                        lnData.visibility = View.VISIBLE
                        lnNoData.visibility = View.GONE
                        setShowData(departmentProjectData)
                    }

                } else {
                    lnData.visibility = View.GONE
                    lnNoData.visibility = View.GONE
                }
            }

            // The listener is set on every bind, even when both layouts are hidden. It replaces
            // the previous one and captures this entity, so a recycled holder reports the current
            // row.
            pieChart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
                override fun onValueSelected(e: Entry?, h: Highlight?) {
                    if (e != null) {
                        val detail = e.data as TaskStateOverview
                        consumer?.invoke(
                            entity.departmentProjectData?.parentID,
                            entity.departmentProjectData?.isDepartment.toString(),
                            detail.stateSelected
                        )
                    }

                }

                override fun onNothingSelected() {
                    //ignore onNothingSelected
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * This runs from init, so every lateinit view is assigned before binData. If a lookup throws,
     * the later fields stay unassigned.
     */
    override fun findViewByID(itemView: View) {
        try {
            lnData = itemView.findViewById(R.id.lnData)
            lnNoData = itemView.findViewById(R.id.lnNoData)
            tvName = itemView.findViewById(R.id.tvName)
            tvNameNoData = itemView.findViewById(R.id.tvNameNoData)
            pieChart = itemView.findViewById(R.id.pieChart)
            tvDoneEarly = itemView.findViewById(R.id.tvDoneEarly)
            tvDone = itemView.findViewById(R.id.tvDone)
            tvNotDone = itemView.findViewById(R.id.tvNotDone)
            tvDoneExpired = itemView.findViewById(R.id.tvDoneExpired)
            tvExpired = itemView.findViewById(R.id.tvExpired)
            tvNotApprove = itemView.findViewById(R.id.tvNotApprove)
            // The chart is styled once here: no slice labels, no description and no legend,
            // because the text views carry the counts.
            pieChart.setDrawSliceText(false)
            val desc = pieChart.description
            desc.isEnabled = false
            val legent = pieChart.legend
            legent.isEnabled = false
            // This is a percentage of the chart radius, which gives a thin ring around the center
            // text.
            pieChart.holeRadius = 70f
            pieChart.setCenterTextSize(15f)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
}
