/*
 * Draws the tasks-by-member report rows from three values the caller assigns: data, biggestNumber
 * and width. These values are read only at bind time, so the caller sets them and then refreshes
 * the adapter. Each bind gets the row's values and colours for typeReport from seriesOf and fills
 * up to three fixed bar slots in order. barWidth sizes each bar against biggestNumber, and
 * formatCount writes its count. Slots with no value are hidden.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.entity.enums.EnumEmployeeReport
import vn.com.cyretro.tms.entity.reportproject.DataReportSumByTaskByUser

/**
 * Rows of the tasks-by-member report: one bar per series of the chosen report (typeReport, an
 * EnumEmployeeReport code), each as long as its value against biggestNumber within width. A tap
 * on a row hands the member's ID and the report type to consumer.
 */
class ReportSumByTaskByUserAdapter(
    private val typeReport: Int,
    private val context: Context,
    private val consumer: ((userId: String?, taskSelected: Int?, reportType: Int?) -> Unit)?,
) : RecyclerView.Adapter<ReportSumByTaskByUserAdapter.ViewHolder>() {
    /**
     * The value that maps to three quarters of width. If it is zero or negative, barWidth gives
     * every bar the minimum width.
     */
    var biggestNumber: Double = 0.0
    /**
     * The width, in pixels, that bars are scaled against. At zero, every bar gets the minimum
     * width.
     */
    var width: Int = 0
    /**
     * Assigning a new list does not notify the adapter by itself.
     */
    var data: List<DataReportSumByTaskByUser> = listOf()

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_report_sum_task_user, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val item = data[position]
            holder.avAvatar.setAvatarFromId(item.userID)
            holder.tvName.text = item.fullName
            val series = seriesOf(item)
            // There are always three slots, but a series has two or three values. For example, a
            // REPORT_NOT_DONE row has two values, so getOrNull(2) is null and the third line is
            // hidden. Visibility is set in both branches because recycled holders keep the state
            // from their previous row.
            holder.bars.forEachIndexed { index, bar ->
                val value = series.getOrNull(index)
                if (value == null) {
                    bar.line.visibility = View.GONE
                } else {
                    bar.line.visibility = View.VISIBLE
                    // value.second is a colour resource ID, not a colour, so it is resolved
                    // through ContextCompat first.
                    bar.bar.setBackgroundColor(ContextCompat.getColor(context, value.second))
                    // The params are assigned back to the view, not only changed in place. Setting
                    // layout params asks for a new layout, so the new width is applied.
                    bar.bar.layoutParams = bar.bar.layoutParams.apply {
                        this.width = barWidth(value.first)
                    }
                    bar.text.text = formatCount(value.first)
                }
            }
            // The listener is replaced on every bind so that a recycled holder reports its current
            // member. taskSelected is always passed as null here.
            holder.itemView.setOnClickListener {
                consumer?.invoke(item.userID, null, typeReport)
            }
        } catch (e: Exception) {
            // A failure in the middle of a bind is handed to handleException, which can leave the
            // row half-filled.
            MISACommon.handleException(e)
        }
    }

    /**
     * The values drawn for the report type with their colours, in the order of the legend.
     */
    private fun seriesOf(item: DataReportSumByTaskByUser): List<Pair<Double, Int>> {
        // typeReport is compared with the getType() codes. Any code not listed, including unknown
        // ones, falls to the finished/unfinished pair.
        return when (typeReport) {
            EnumEmployeeReport.REPORT_DONE.getType() -> listOf(
                item.beforeDoneFinishDate to R.color.statusCompletedBefore,
                item.doneFinishDate to R.color.statusCompletedOnTime,
                item.doneOutOfDate to R.color.statusCompletedLate
            )
            EnumEmployeeReport.REPORT_NOT_DONE.getType() -> listOf(
                item.notDoneDate to R.color.statusUncompleted,
                item.notDoneOutDate to R.color.statusOutOfDate
            )
            EnumEmployeeReport.REPORT_AMOUNT_OF_WORK_DELAYED.getType() -> listOf(
                item.totalDelay to R.color.statusOutOfDate,
                item.totalTaskNotDelay to R.color.statusCompletedOnTime
            )
            else -> listOf(
                item.finishDate to R.color.statusCompletedOnTime,
                item.unFinishDate to R.color.statusUncompleted
            )
        }
    }

    /**
     * The longest bar takes three quarters of width, leaving room for the avatar and the count; a
     * zero value still gets a sliver so the row shows that the series exists.
     */
    private fun barWidth(value: Double): Int {
        // Example: width 1000, biggestNumber 20 and value 5 give 1000 × 0.75 × 0.25 = 187.5, which
        // truncates to 187 px. The dimension is the lower bound for any bar.
        val minimum = context.resources.getDimensionPixelOffset(R.dimen._4sdp)
        // This guard keeps the division below from running against a zero or negative
        // biggestNumber.
        if (biggestNumber <= 0.0 || width <= 0) return minimum
        return maxOf(minimum, (width * 0.75 * (value / biggestNumber)).toInt())
    }

    private fun formatCount(value: Double): String {
        // Whole values drop the decimal part: 3.0 shows as "3", while 2.5 stays "2.5".
        return if (value % 1.0 == 0.0) value.toLong().toString() else value.toString()
    }

    /**
     * line is the container that is shown or hidden, bar is the coloured view whose width is set,
     * and text holds the count.
     */
    class BarViews(val line: LinearLayout, val bar: View, val text: TextView)

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avAvatar: AvatarView = itemView.findViewById(R.id.avAvatar)
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        /**
         * The slot order must match the order of the values from seriesOf, because
         * onBindViewHolder pairs them by index.
         */
        val bars = listOf(
            BarViews(itemView.findViewById(R.id.lnBarOne), itemView.findViewById(R.id.vBarOne), itemView.findViewById(R.id.tvBarOne)),
            BarViews(itemView.findViewById(R.id.lnBarTwo), itemView.findViewById(R.id.vBarTwo), itemView.findViewById(R.id.tvBarTwo)),
            BarViews(itemView.findViewById(R.id.lnBarThree), itemView.findViewById(R.id.vBarThree), itemView.findViewById(R.id.tvBarThree))
        )
    }
}
