/*
 * Draws a list of daily task-report records as a line chart inside a list item, with one line for
 * the total task count and one for the finished count per entry. Each x position is the record's
 * index in the list, and its axis label is that record's date shown as dd/MM. findViewByID looks
 * up the views and sets the chart options that never change. initMapReportTaskUserByDate needs
 * those fields to be assigned first, then builds the entries, styles both data sets and hands them
 * to the chart. Any exception in either step goes to MISACommon.handleException and is not
 * rethrown.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.viewholder

import android.content.Context
import android.graphics.Color
import android.graphics.DashPathEffect
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.reportproject.DataReportTaskUserByDate
import vn.com.cyretro.tms.test.MyMarkerView
import vn.com.cyretro.tms.utils.DateTimeUtil

class ReportTaskUserByDateViewHolder(itemView: View) :
    BaseViewHolder<DataReportTaskUserByDate>(itemView) {
    lateinit var tvDate: TextView
    lateinit var rlSelectDate: RelativeLayout
    lateinit var lineChart: LineChart
    lateinit var lnData: LinearLayout
    lateinit var ivNoData: AppCompatImageView
    lateinit var lnNoData: LinearLayout
    /**
     * Passed to setCircleHoleRadius for both data sets, so each point marker has a white centre of
     * radius 2 inside an outer circle of radius 3.
     */
    private val lineChartCircleHoleRadius = 2f//Biến custom độ dày của 1 node trong line chart

    /**
     * Assigns the lateinit fields that initMapReportTaskUserByDate reads. If a lookup here throws,
     * the later fields stay unassigned, and reading them there raises an exception that its own
     * catch block handles.
     */
    override fun findViewByID(itemView: View) {
        try {
            tvDate = itemView.findViewById(R.id.tvDate)
            lineChart = itemView.findViewById(R.id.lineChart)
            rlSelectDate = itemView.findViewById(R.id.rlSelectDate)
            lnData = itemView.findViewById(R.id.lnData)
            ivNoData = itemView.findViewById(R.id.ivNoData)
            lnNoData = itemView.findViewById(R.id.lnNoData)
            // These options do not depend on the report data, so they are set once per holder.
            // Hiding the right axis, the description and the legend leaves the left axis as the
            // only scale.
            lineChart.apply {
                setTouchEnabled(true)
                axisRight.isEnabled = false
                xAxis.disableGridDashedLine()
                description.isEnabled = false
                legend.isEnabled = false
                setBackgroundColor(Color.WHITE)
                setDrawGridBackground(false)
                setScaleEnabled(true)
                // Granularity is on with its default step of 1, so zooming does not place x labels
                // between whole indices.
                xAxis.setGranularityEnabled(true)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun binData(entity: DataReportTaskUserByDate, position: Int) {

    }

    /**
     * Hiển thị biểu đồ Report
     */
    fun initMapReportTaskUserByDate(
        context: Context,
        reportTaskList: List<DataReportTaskUserByDate?>,
        biggestNumber: Int
    ) {
        try {
            // A new marker is made on each call and given the chart view, so that a tapped point
            // shows its popup within the chart's bounds.
            val mv: MarkerView = MyMarkerView(context, R.layout.custom_marker_view)
            mv.chartView = lineChart
            lineChart.marker = mv
            // The three lists are filled together, so item i of each line and label i all describe
            // reportTaskList[i].
            val valueTotalList = mutableListOf<Entry>()
            val valueCompletedList = mutableListOf<Entry>()
            val dateList = mutableListOf<String>()
            // On an empty list nothing is assigned, and the chart keeps whatever data it held
            // before.
            if (reportTaskList.isNotEmpty()) {
                reportTaskList.forEachIndexed { index, data ->
                    valueTotalList.add(Entry(index.toFloat(), (data?.total ?: 0).toFloat()))
                    // A null record or a null count becomes 0 instead of being skipped, which
                    // keeps x positions equal to list indices. For example, [total 4 finish 2,
                    // null] gives total points (0,4),(1,0) and finished points (0,2),(1,0).
                    valueCompletedList.add(Entry(index.toFloat(), (data?.finish ?: 0).toFloat()))
                    val date = data?.currentDate
                    // An empty label is added for a missing date so that dateList stays the same
                    // length as the entries.
                    if (!date.isNullOrEmpty()) {
                        dateList.add(DateTimeUtil.convertDateTime(date, "dd/MM"))
                    } else {
                        dateList.add("")
                    }
                }

                // IndexAxisValueFormatter shows dateList[i] at x = i, so x = 1 is labelled with
                // the second record's date.
                lineChart.xAxis.valueFormatter = IndexAxisValueFormatter(dateList)

                //Biểu đồ tổng công việc được giao
                val dataSet =
                    LineDataSet(valueTotalList, context.getString(R.string.total_task)).apply {
                        setCircleHoleRadius(lineChartCircleHoleRadius)
                        color = ContextCompat.getColor(context, R.color.color_total)
                        valueTextColor = ContextCompat.getColor(context, R.color.color_total)
                        mode = LineDataSet.Mode.LINEAR//Kiểu đường vẽ đường theo đường dây
                        setDrawValues(false)//Tắt kích hoạt hiển thị giá trị trên các điểm trong biểu đồ
                        setCircleColorHole(ContextCompat.getColor(context, R.color.white))
                        setCircleColor(ContextCompat.getColor(context, R.color.color_total))
                        lineWidth = 1f
                        circleRadius = 3f
                        disableDashedLine()
                        formLineWidth = 1f
                        formLineDashEffect = DashPathEffect(floatArrayOf(10f, 5f), 0f)
                        formSize = 15f//Kích thước của hình dạng nút trong bảng giải thích
                        valueTextSize = 9f//Kích thước chữ trong biểu đồ
                        enableDashedHighlightLine(10f, 5f, 0f)//Đường highlight dạng nét đứt
                        setDrawFilled(true)
                        // The area under the line is shaded down to the left axis minimum, which
                        // is set to 0 below. The minimum is read when the fill is drawn, so a
                        // later change to it is followed.
                        fillFormatter = com.github.mikephil.charting.formatter.IFillFormatter { _, _ ->
                            lineChart.axisLeft.axisMinimum
                        }
                        fillColor = ContextCompat.getColor(context, R.color.color_total)
                        fillAlpha = 30
                    }

                //Biểu đồ tổng công việc được hoàn thành từ đúng hạn
                val dataSetCompleted =
                    LineDataSet(valueCompletedList, context.getString(R.string.total_task)).apply {
                        setCircleHoleRadius(lineChartCircleHoleRadius)
                        color = ContextCompat.getColor(context, R.color.statusCompletedOnTime)
                        valueTextColor =
                            ContextCompat.getColor(context, R.color.statusCompletedOnTime)
                        mode = LineDataSet.Mode.LINEAR//Kiểu đường vẽ đường theo đường dây
                        setDrawValues(false)//Tắt kích hoạt hiển thị giá trị trên các điểm trong biểu đồ
                        setCircleColorHole(ContextCompat.getColor(context, R.color.white))
                        setCircleColor(
                            ContextCompat.getColor(
                                context,
                                R.color.statusCompletedOnTime
                            )
                        )
                        lineWidth = 1f
                        circleRadius = 3f
                        disableDashedLine()
                        formLineWidth = 1f
                        formLineDashEffect = DashPathEffect(floatArrayOf(10f, 5f), 0f)
                        formSize = 15f//Kích thước của hình dạng nút trong bảng giải thích
                        valueTextSize = 9f//Kích thước chữ trong biểu đồ
                        enableDashedHighlightLine(10f, 5f, 0f)//Đường highlight dạng nét đứt
                        setDrawFilled(true)
                        // Same fill rule as the total line, so both shaded areas start from the
                        // same baseline.
                        fillFormatter = com.github.mikephil.charting.formatter.IFillFormatter { _, _ ->
                            lineChart.axisLeft.axisMinimum
                        }
                        fillColor = ContextCompat.getColor(context, R.color.statusCompletedOnTime)
                        fillAlpha = 30
                    }

                // The total set is added first, so the completed line and its fill are drawn over
                // it.
                val dataSets = mutableListOf<ILineDataSet?>()
                dataSets.add(dataSet)
                dataSets.add(dataSetCompleted)
                val data = LineData(dataSets)
                lineChart.apply {
                    this.data = data
                    xAxis.setDrawGridLines(false)
                    // The y axis top is at least 5, so very small counts do not stretch to fill
                    // the chart. For example, biggestNumber 3 gives a top of 5, while 12 gives 12.
                    // A granularity of 1 keeps the count labels whole numbers.
                    axisLeft.axisMaximum = Math.max(5f, biggestNumber.toFloat())
                    axisLeft.axisMinimum = (0f)
                    xAxis.position = XAxis.XAxisPosition.BOTTOM
                    axisLeft.granularity = 1f
                    lineChart.data.isHighlightEnabled = true
                    axisLeft.gridColor = ContextCompat.getColor(context, R.color.textGray)
                    axisLeft.setDrawAxisLine(false)
                    // Recomputes the chart's ranges after the axis limits are changed, since they
                    // were set after the data was assigned.
                    notifyDataSetChanged()
                }
            }
        } catch (e: Exception) {
            // The error is not rethrown, so a failure partway through can leave the chart only
            // partly configured.
            MISACommon.handleException(e)
        }
    }
}
