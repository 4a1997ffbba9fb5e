/*
 * Renders a project's task-count report card: its date range, a work-progress bar and a pie chart
 * of tasks per status. The three-argument binData flattens the nested lists, sorts each item into
 * a group by which field is non-null, and hands the groups to setUpProjectTaskCount, which fills
 * the views and calls setUpPieChart. The views are lateinit and are assigned only in findViewByID,
 * so that must have run before any binding. Tapping a slice changes the chart's center text and
 * opens ListTaskInReportActivity with the project ID and dates stored during binding, the tapped
 * status and every charted status.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.viewholder

import android.content.Intent
import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

import org.joda.time.DateTime

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.ViewTaskProgress
import vn.com.cyretro.tms.entity.enums.EnumScreenType
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.project.ReportProjectTaskCount
import vn.com.cyretro.tms.extension.toDate
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.viewcontroller.main.report.ListTaskInReportActivity

class ReportTaskCountViewHolder(itemView: View) : BaseViewHolder<ArrayList<ArrayList<ReportProjectTaskCount>>>(itemView) {

    /**
     * Reading any of these lateinit views before findViewByID has assigned it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var pcOverviewChart: PieChart
    lateinit var tvProjectName: TextView
    lateinit var tvDueDate: TextView
    lateinit var vProgress: ViewTaskProgress
    lateinit var ctNoData: RelativeLayout

    /**
     * Holds the data of the last tapped slice; the tap listener reads it for the TASK_SELECTED
     * extra, and it keeps its earlier value when a tap brings a null entry.
     */
    var mEntityData: ReportProjectTaskCount? = null
    /**
     * These three are written only when a project-info item is present, so a bind without one
     * keeps the values from this holder's earlier bind.
     */
    private var mProjectID: Int? = null
    private var mFromDate: String? = null
    private var mToDate: String? = null

    /**
     * The 75 percent hole leaves room for the center text, and a zero transparent-circle radius
     * removes the faded ring around the hole.
     */
    private fun initPieChart() {
        pcOverviewChart.isRotationEnabled = false
        pcOverviewChart.description.isEnabled = false
        pcOverviewChart.holeRadius = 75f
        pcOverviewChart.legend.isEnabled = false
        pcOverviewChart.setTransparentCircleRadius(0f)
    }

    /**
     * Shows the project's date range, its work progress and the task status chart.
     */
    private fun setUpProjectTaskCount(
        projectInfoItem: ReportProjectTaskCount?,
        workProgressItem: ReportProjectTaskCount?,
        eisenhowerItem: ArrayList<ReportProjectTaskCount>,
        pieDataItem: ArrayList<ReportProjectTaskCount>,
        project: Project
    ) {
        // An absent date becomes an empty string so the date conversions below always get a
        // non-null String.
        val startDate = projectInfoItem?.startDate ?: ""
        val endDate = projectInfoItem?.endDate ?: ""
        projectInfoItem?.let {
            mProjectID = project.projectID
            // The cases are chosen by which dates are null: neither date, only the end date, both
            // dates, or only the start date (the else branch).
            when {
                it.startDate == null && it.endDate == null -> {
                    // With neither date, the project's creation date is shown, or the current time
                    // when that is also null, formatted as dd/MM/yyyy.
                    tvDueDate.text =
                        DateTimeUtil.convertDateTime(
                            project.createdDate ?: DateTimeUtil.convertDateToString(
                                DateTime.now().toDate()
                            )!!, "dd/MM/yyyy"
                        )
                }
                it.startDate == null && it.endDate != null -> {
                    val dateDue = DateTimeUtil.convertStringToCalendar(endDate)?.time
                    val date = DateTimeUtil.convertServerTime(dateDue, "dd/MM/yyyy")
                    val dueDate = DateTimeUtil.convertStringToDate(date,null,"yyyy-MM-dd HH:mm:ss.SSS")
                    tvDueDate.text = DateTimeUtil.convertServerTime(dueDate, "dd/MM/yyyy")
                }
                // With both dates, each is formatted as dd/MM/yyyy and inserted into the from-to
                // string template.
                it.startDate != null && it.endDate != null -> {
                    tvDueDate.text = context.getString(
                        R.string.template_from_to_date,
                        DateTimeUtil.convertServerTime(
                            DateTimeUtil.convertStringToCalendar(startDate)?.time,
                            "dd/MM/yyyy"
                        ),
                        DateTimeUtil.convertServerTime(
                            DateTimeUtil.convertStringToCalendar(
                                endDate
                            )?.time, "dd/MM/yyyy"
                        )
                    )
                }
                else -> {
                    // Only a start date: any space is replaced by "T", so a value with a space
                    // between date and time gets a T in its place before toDate parses it.
                    tvDueDate.text = "${context.getString(R.string.start_date)} ${
                        startDate.replace(
                            " ",
                            "T"
                        ).toDate("dd/MM/yyyy")}"
                }
            }
            // These formatted bounds are not shown here; they become the FROM_DATE and TO_DATE
            // extras when a slice is tapped.
            mFromDate = DateTimeUtil.convertServerTime(
                DateTimeUtil.convertStringToCalendar(startDate)?.time,
                "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
            )
            mToDate = DateTimeUtil.convertServerTime(
                DateTimeUtil.convertStringToCalendar(endDate)?.time,
                "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
            )
        }
        // Null total or finish counts become 0, and a missing start date falls back to today's
        // date as dd/MM/yyyy; the end date may be passed as null.
        workProgressItem?.also {
            vProgress.setDataDisPlay(
                it.total?.toInt() ?: 0,
                it.finish?.toInt() ?: 0,
                projectInfoItem?.startDate ?: DateTimeUtil.getDateTimeString(
                    Date(), SimpleDateFormat(
                        "dd/MM/yyyy", Locale.getDefault()
                    )
                ),
                projectInfoItem?.endDate
            )
        }
        // The chart is shown only when there is at least one status item; otherwise the no-data
        // layout takes its place.
        if (pieDataItem.size > 0) {
            pcOverviewChart.visibility = View.VISIBLE
            ctNoData.visibility = View.GONE
            setUpPieChart(pcOverviewChart, pieDataItem)
        } else {
            pcOverviewChart.visibility = View.GONE
            ctNoData.visibility = View.VISIBLE
        }
    }

    override fun findViewByID(itemView: View) {
        // Any exception is passed to MISACommon.handleException instead of propagating, and views
        // not yet assigned stay uninitialized.
        try {
            pcOverviewChart = itemView.findViewById(R.id.pcOverviewChart)
            tvProjectName = itemView.findViewById(R.id.tvProjectName)
            tvDueDate = itemView.findViewById(R.id.tvDueDate)
            vProgress = itemView.findViewById(R.id.vProgress)
            ctNoData = itemView.findViewById(R.id.ctNoData)
            // Chart setup runs after the lookups because it uses pcOverviewChart.
            initPieChart()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Builds the chart's center text: the bold, enlarged total above a gray description.
     */
    fun setDescValue(total: Int, desc: String) : SpannableStringBuilder{
        val spannableText = SpannableStringBuilder()
        try {
            val boldSpan = StyleSpan(Typeface.BOLD)
            // The builder is empty, so the start is 0 and the bold span covers the total plus its
            // newline.
            val boldStart = spannableText.length
            spannableText.append("$total\n")
            spannableText.setSpan(
                boldSpan,
                boldStart,
                spannableText.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )

            // Doubles the size of the first line only, because EXCLUSIVE_EXCLUSIVE spans do not
            // grow over text appended later; for total 12, "12\n" is bold at 2x and the
            // description follows in gray at 1.2x.
            spannableText.setSpan(RelativeSizeSpan(2f), 0, spannableText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            val colorSpanEnd = SpannableString(desc)
            colorSpanEnd.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.textGray)), 0, colorSpanEnd.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            colorSpanEnd.setSpan(RelativeSizeSpan(1.2f), 0, colorSpanEnd.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            spannableText.append(colorSpanEnd)
        }catch (ex:Exception){
            MISACommon.handleException(ex)
        }
        // If a span call throws, whatever was built so far is returned.
        return  spannableText
    }

    /**
     * Fills the pie chart with each status' share of tasks; the last slice takes the remainder up to 100%.
     */
    fun setUpPieChart(pieChart: PieChart, pieDataItem: ArrayList<ReportProjectTaskCount>) {
        // Clearing first removes the data from an earlier bind before the new entries are built.
        pieChart.clear()
        var colorList = ArrayList<Int>()
        var entries = ArrayList<PieEntry>()
        // Null task counts count as 0.
        val total:Int = pieDataItem.sumOf { it.taskCount?:0 }
        var countPercentAdd = 0f

        for (index in 0 until pieDataItem.size) {
            // With a zero total only the last item adds a color, matching the single slice built
            // in that case; an item with a null color adds none.
            if (total > 0 || index == pieDataItem.size - 1) pieDataItem[index].color?.let {
                colorList.add(it.toInt())
            }
            val name = pieDataItem[index].desc ?: ""
            // The last slice takes whatever percentage is left; for counts 1, 1, 1 the first two
            // get 33.33 each and the last gets 100 minus 66.67, so the slices always sum to 100.
            // With a zero total the last item alone becomes a 100 percent slice.
            if (index == pieDataItem.size - 1) {
                entries.add(PieEntry(100f - countPercentAdd, name, pieDataItem[index]))
            } else {
                // Skipping non-last items when the total is 0 keeps the division below from
                // dividing by zero.
                if (total > 0) {
                    val percent = (pieDataItem[index].taskCount ?: 0).toFloat() / total.toFloat() * 100
                    countPercentAdd += percent
                    entries.add(PieEntry(percent, name, pieDataItem[index]))
                }
            }
        }

        val pieDataSet = PieDataSet(entries, "").also {
            // The later setDrawValues(false) overrides this call, so slice values are not drawn.
            it.setDrawValues(true)
            it.formLineWidth = 5f
            it.setDrawValues(false)
            it.colors = colorList
            it.valueLinePart1Length = 0.4f
            it.valueLinePart2Length = 0.4f
            it.valueLineWidth = 2f
            it.valueLinePart1OffsetPercentage = 80f
        }

        val data = PieData(pieDataSet)
        pieChart.data = data
        pieChart.setDrawEntryLabels(false)
        // With nothing selected, the center shows the overall total above the task label.
        pieChart.centerText = setDescValue(total, context.getString(R.string.tab_task))

        pieChart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                e?.let {
                    // The entry's data is the ReportProjectTaskCount attached when the entry was
                    // built, and the center switches to that status' count and label.
                    val name = (it as? PieEntry)?.label ?: ""
                    mEntityData = it.data as ReportProjectTaskCount
                    pieChart.centerText = setDescValue(mEntityData?.taskCount ?: 0, name)
                }
                // The activity is started on every selection, even when the entry is null, with
                // whatever mEntityData holds at that point.
                val intent = Intent(context, ListTaskInReportActivity::class.java).apply {
                    this.putExtra("INTENT_SCREEN_TYPE", EnumScreenType.ScreenTaskCount.screenType)
                    this.putExtra("PROJECT_ID", mProjectID)
                    this.putExtra("FROM_DATE", mFromDate)
                    this.putExtra("TO_DATE", mToDate)
                    this.putExtra("TASK_SELECTED", mEntityData?.taskReportStatus)
                    // Lists the status of every charted item in chart order, skipping items whose
                    // status is null.
                    this.putIntegerArrayListExtra("ARRAY_STATE_TASK", ArrayList<Int>().apply {
                        pieDataItem.forEach {
                            it.taskReportStatus?.let {
                                this.add(it.toInt())
                            }
                        }
                    })
                }
                context.startActivity(intent)
            }

            override fun onNothingSelected() {
                // Clearing the selection restores the overall total in the center.
                pieChart.centerText = setDescValue(total, context.getString(R.string.tab_task))
            }
        })
        // Tells the chart its data changed so it recalculates from the new data set.
        pieChart.notifyDataSetChanged()
    }


    override fun binData(entity: ArrayList<ArrayList<ReportProjectTaskCount>>, position: Int) {
        // Not used; data is bound through the overload that also takes the project.
    }




    /**
     * Every inner list is merged into one list. The first matching non-null field decides each
     * item's group, so an item with both projectName and total counts only as project info. For
     * project info and work progress, a later match replaces an earlier one. Items matching no
     * case are dropped.
     */
    fun binData(entity: ArrayList<ArrayList<ReportProjectTaskCount>>, position: Int, project: Project) {
        try {
            val eisenhowerList = ArrayList<ReportProjectTaskCount>()
            val pieChartList = ArrayList<ReportProjectTaskCount>()
            var projectInfoItem: ReportProjectTaskCount? = null
            var workProgressItem: ReportProjectTaskCount? = null
            val allList = ArrayList<ReportProjectTaskCount>().apply {
                entity.forEach {
                    this.addAll(it)
                }
            }
            allList.forEach {
                when {
                    it.projectName != null -> {
                        projectInfoItem = it
                    }
                    it.total != null -> {
                        workProgressItem = it
                    }
                    it.markImportance != null -> {
                        eisenhowerList.add(it)
                    }
                    it.taskReportStatus != null -> {
                        // Each status item is passed to setUpItem with the context before it joins
                        // the chart list.
                        it.setUpItem(context)
                        pieChartList.add(it)
                    }
                }
            }

            if (pieChartList.size > 1) {
                // Sorts ascending by count, with null counts first, so the largest status comes
                // last and becomes the slice that takes the remaining percentage.
                pieChartList.sortBy { it.taskCount }
            }
            // The project is passed separately because it supplies the project ID and the fallback
            // creation date.
            setUpProjectTaskCount(projectInfoItem, workProgressItem, eisenhowerList, pieChartList, project)

        }catch (ex:Exception){
            // Any exception while grouping or binding goes to MISACommon.handleException, leaving
            // the views as they were at that point.
            MISACommon.handleException(ex)
        }
    }


}
