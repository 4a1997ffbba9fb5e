/*
 * Renders one overview card with an organization-wide task status report as a donut chart plus six
 * count labels, or a no-data layout when every count is zero. The constructor runs findViewByID to
 * bind the views, and binData then fills them from the entity's reportByOrganization. Each task
 * state becomes a pie slice carrying its TaskStateOverview as data, so a tapped slice can pass its
 * state back through clickConsumer. The detail link opens the full report screen.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.adapter

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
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

import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.EnumSettingOption
import vn.com.cyretro.tms.entity.overview.OverviewItemEntity
import vn.com.cyretro.tms.model.report.TaskStateOverview
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.ReportOverviewFragment

/**
 * clickConsumer is called only from the chart's value-selected listener, with the constant 1, the
 * tapped slice's stateSelected and the company setting type string.
 */
class OverviewReportByOrganizationHolder(itemView: View, val context: Context,
                                         val clickConsumer: (objTypeSettingTime: Int, statusTypeSelect: Int, typeSettingDateString:String) -> Unit) : OverviewViewHolder(itemView) {

    /**
     * Every view field is lateinit and is assigned in findViewByID from init, so binData relies on
     * construction having finished.
     */
    lateinit var tvReportOrganizationDetail: TextView
    lateinit var tvReportOrganizationName: TextView
    lateinit var pieChartReport: PieChart
    lateinit var rlReportOvByOrganizationNoData: RelativeLayout
    lateinit var tvDoneEarly: TextView
    lateinit var tvDoneExpired: TextView
    lateinit var tvNotDone: TextView
    lateinit var tvDone: TextView
    lateinit var tvNotApprove: TextView
    lateinit var tvExpired: TextView
    lateinit var rlReportDescription: LinearLayout
    lateinit var lnData: LinearLayout

    init {
        findViewByID(itemView)
    }

    /**
     * Builds the chart data each time it is called, so a reused holder shows only the current
     * entity's values.
     */
    override fun binData(entity: OverviewItemEntity, position: Int) {
        try {
            // The check runs on the raw Double values, so a count of 0.4 passes here even though
            // toInt below turns it into 0.
            if (entity.reportByOrganization != null && (entity.reportByOrganization?.beforeDoneFinishDate != 0.0 || entity.reportByOrganization?.doneFinishDate != 0.0 || entity.reportByOrganization?.doneOutOfDate != 0.0 || entity.reportByOrganization?.notDone != 0.0
                        || entity.reportByOrganization?.outDate != 0.0 || entity.reportByOrganization?.waitApproval != 0.0)) {
                pieChartReport.visibility = View.VISIBLE
                rlReportOvByOrganizationNoData.visibility = View.GONE
                rlReportDescription.visibility = View.VISIBLE

                // A missing COMPANY_NAME preference becomes an empty string, giving a title such
                // as " - " followed by the last-7-days text.
                tvReportOrganizationName.text =
                    String.format("%s - %s", AppPreferences.getString("COMPANY_NAME")?: "",
                        context.getString(R.string.last_7_days))

                pieChartReport.setDrawSliceText(false);
                pieChartReport.description.isEnabled = false
                pieChartReport.legend.isEnabled = false
                pieChartReport.holeRadius = 70f
                pieChartReport.setCenterTextSize(15f)
                // Clears any slice left highlighted from an earlier bind.
                pieChartReport.highlightValue(null)

                // The outer check has already ruled out a null reportByOrganization; toInt
                // truncates toward zero, so 2.9 becomes 2.
                val beforeDoneFinishDateCount: Int = entity.reportByOrganization?.beforeDoneFinishDate!!.toInt() // trước hạn
                val doneFinishDateCount: Int = entity.reportByOrganization?.doneFinishDate!!.toInt() // đúng hạn
                val doneOutOfDateCount: Int = entity.reportByOrganization?.doneOutOfDate!!.toInt() // trễ hạn
                val notDoneCount: Int = entity.reportByOrganization?.notDone!!.toInt() // chưa xong
                val outDateCount: Int = entity.reportByOrganization?.outDate!!.toInt()// quá hạn
                val waitApprovalCount: Int = entity.reportByOrganization?.waitApproval!!.toInt() //chờ duyệt
                // total is both the number shown in the chart centre and the divisor for every
                // slice percentage.
                val total =
                    beforeDoneFinishDateCount + doneFinishDateCount + doneOutOfDateCount + notDoneCount + outDateCount + waitApprovalCount

                tvDoneEarly.text = beforeDoneFinishDateCount.toString()
                tvDone.text = doneFinishDateCount.toString()
                tvDoneExpired.text = doneOutOfDateCount.toString()
                tvNotDone.text = notDoneCount.toString()
                tvExpired.text = outDateCount.toString()
                tvNotApprove.text = waitApprovalCount.toString()

                // The order of this list fixes the slice order and must stay in step with
                // listColor below, which is matched to slices by position.
                var listTaskState = ArrayList<TaskStateOverview>()
                listTaskState.add(TaskStateOverview(beforeDoneFinishDateCount,
                    8))
                listTaskState.add(TaskStateOverview(doneFinishDateCount,
                    1))
                listTaskState.add(TaskStateOverview(doneOutOfDateCount,
                    2))
                listTaskState.add(TaskStateOverview(waitApprovalCount,
                    3))
                listTaskState.add(TaskStateOverview(notDoneCount,
                    5))
                listTaskState.add(TaskStateOverview(outDateCount,
                    4))

                val pieChartEntities: ArrayList<PieEntry> = ArrayList()


                for (j in listTaskState.size - 1 until 1) {
                    if (listTaskState[j].taskCount == 0) {
                        listTaskState.remove(listTaskState[j])
                    }
                }

                // Every slice except the last gets its exact share, and the last gets whatever is
                // left of 100. For counts 1,1,0,0,0,1 and total 3, this gives 33.33, 33.33, 0, 0,
                // 0, and then 100 - 66.67 = 33.33, so rounding leftovers land on the last slice
                // and the slices add up to 100.
                var sum = 0F
                for (i in listTaskState.indices) {
                    // lấy sum để trừ thì lấy ra số dư còn lại
                    if (i == (listTaskState.size - 1)) {   // số cuối cùng còn lại
                        pieChartEntities.add(PieEntry(100 - sum,
                            listTaskState[i]))
                    } else {
                        val percent = (listTaskState[i].taskCount?.toFloat()!! / total) * 100

                        sum += percent
                        pieChartEntities.add(PieEntry(percent, listTaskState[i]))
                    }
                }

                // The label is empty because the legend is disabled above.
                val pieDataSet = PieDataSet(pieChartEntities, "")

                val pieData = PieData(pieDataSet)
                pieChartReport.data = pieData

                // The total is shown in bold and enlarged, with the tasks label on a line below
                // it.
                pieChartReport.setCenterText(Html.fromHtml("<b><big><big>" + total + "</big></big></b>" +
                        "<br>" + context.getString(R.string.tab_task)))

                pieDataSet.setDrawValues(false) // không hiện % của trạng thái
                // Color the chart
                var listColor = ArrayList<Int>()
                listColor.add(ContextCompat.getColor(
                    context, R.color.statusCompletedBefore))
                listColor.add(ContextCompat.getColor(
                    context, R.color.statusCompletedOnTime))
                listColor.add(ContextCompat.getColor(
                    context, R.color.statusCompletedLate))
                listColor.add(ContextCompat.getColor(
                    context, R.color.statusWaitingForApproval))
                listColor.add(ContextCompat.getColor(
                    context, R.color.statusUncompleted))
                listColor.add(ContextCompat.getColor(
                    context, R.color.statusOutOfDate))

                pieDataSet.colors = listColor

            } else {
                // With no data, both the chart and the legend rows are hidden in favour of the
                // no-data layout.
                pieChartReport.visibility = View.GONE
                rlReportOvByOrganizationNoData.visibility = View.VISIBLE
                rlReportDescription.visibility = View.GONE
            }

            // Lắng nghe việc chọn các trạng thái của biểu đồ
            pieChartReport.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
                override fun onValueSelected(e: Entry?, h: Highlight?) {
                    var typeSettingDate = entity.reportByOrganization?.typeSettingBy
                    // The entry's data is the TaskStateOverview attached when the PieEntry was
                    // built; this local shadows the outer entity parameter.
                    val entity = e?.data as TaskStateOverview // item lưu data

                    // Taps are forwarded only when the report's setting type is the company one;
                    // any other type ignores the selection.
                    if (typeSettingDate.equals(EnumSettingOption.SETTING_BY_COMPANY.typeSetting)){
                        clickConsumer.invoke(
                            1,
                            entity.stateSelected!!, EnumSettingOption.SETTING_BY_COMPANY.typeSetting)
                    }
                }

                // Deselecting a slice triggers nothing.
                override fun onNothingSelected() {
                }
            })
            // show màn hình báo cáo
            tvReportOrganizationDetail.setOnClickListener({
                MISACommon.disableView(it)
                AloneFragmentActivity.with(context)
                    .start(ReportOverviewFragment::class.java)
            })

        } catch (e: Exception) {
            // Any failure while binding is passed to MISACommon.handleException, and the views
            // keep whatever state they reached before the error.
            MISACommon.handleException(e)
        }
    }

    /**
     * Called once from init; each id must exist in the item layout, or the later view accesses
     * will fail.
     */
    override fun findViewByID(itemView: View) {
        tvReportOrganizationDetail = itemView.findViewById(R.id.tvReportOrganizationDetail)
        tvReportOrganizationName = itemView.findViewById(R.id.tvReportOrganizationName)
        pieChartReport = itemView.findViewById(R.id.pieChartReport)
        rlReportOvByOrganizationNoData = itemView.findViewById(R.id.rlReportOvByOrganizationNoData)
        tvDoneEarly = itemView.findViewById(R.id.tvDoneEarly)
        tvDoneExpired = itemView.findViewById(R.id.tvDoneExpired)
        tvNotDone = itemView.findViewById(R.id.tvNotDone)
        tvDone = itemView.findViewById(R.id.tvDone)
        tvNotApprove = itemView.findViewById(R.id.tvNotApprove)
        tvExpired = itemView.findViewById(R.id.tvExpired)
        rlReportDescription = itemView.findViewById(R.id.rlReportDescription)
        lnData = itemView.findViewById(R.id.lnData)

    }
}
