/*
 * Renders one row per employee in a task report: the name, a horizontal bar split into coloured
 * segments, and an HTML count line. The mode given to the delegate decides which counts of the
 * item become segments. Binding resets the row and sets a tap handler. Unless the item has zero
 * tasks, it then posts a delayed job on the holder's own Handler, and that job reads the bar's
 * size and passes it to processView to build the segments. Each rebind cancels the holder's
 * pending job first, so each holder has at most one sizing job waiting.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.adapter

import android.graphics.Color
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.EReportEmployeeOverview
import vn.com.cyretro.tms.entity.overview.reportemployee.ReportEmployeeEntity
import vn.com.cyretro.tms.extension.onClick

/**
 * The mode is fixed for the life of the delegate and shared by every row it binds. consumer
 * receives that mode together with the tapped item.
 */
class TaskEmployeeDelegate(
    private var eReportEmployeeOverview: EReportEmployeeOverview,
    var consumer: (EReportEmployeeOverview, item: ReportEmployeeEntity) -> Unit
) : ItemViewBinder<ReportEmployeeEntity, TaskEmployeeDelegate.Holder>() {

    /**
     * Holders are recycled, so the bar's children, the pending job and the count text are all
     * reset before anything else. Otherwise the row would keep showing the previous item's bar
     * until the new job runs.
     */
    override fun onBindViewHolder(holder: Holder, item: ReportEmployeeEntity) {
        try {
            holder.itemView.run {
                findViewById<AppCompatTextView>(R.id.tvFullName).text = item.assigneeName

                var finishWidth = 0
                var finishHeight = 0

                findViewById<LinearLayout>(R.id.lnProgress).removeAllViews()
                // Cancels a job queued by an earlier bind of this holder. Without it, that stale
                // job would still hold the previous item and draw its segments into the reused
                // row.
                holder.bindHandler.removeCallbacksAndMessages(null)
                findViewById<AppCompatTextView>(R.id.tvCount).text = ""

                // The click handler is attached before the zero-task return, so rows with no tasks
                // still report taps.
                onClick {
                    consumer(eReportEmployeeOverview, item)
                }
                // A null totalTask is not 0, so such rows go on and later divide by the fallback
                // of 1. With exactly 0, the bar stays empty and the count text stays blank.
                if (item.totalTask == 0)
                    return

                // Wait for the progress layout to be measured before sizing the bars
                holder.bindHandler.postDelayed({
                    // The size is read from the bar when the posted job runs, not at bind time, so
                    // the values reflect whatever layout has happened by then.
                    finishWidth = findViewById<LinearLayout>(R.id.lnProgress).width
                    finishHeight = findViewById<LinearLayout>(R.id.lnProgress).height
                    processView(this, item, finishWidth, finishHeight)
                }, 500)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
    /**
     * Builds the bar for the current mode. Each segment's width is finishWidth times its count
     * divided by totalTask, in integer arithmetic, and every segment takes the full bar height.
     * Example: a 300 px bar with totalTask 3, finishDate 2 and unFinishDate 1 gives segments of
     * 200 and 100 px. Segments are laid out left to right in the order each branch adds them.
     */
    private fun processView(itemView: View, item: ReportEmployeeEntity, finishWidth: Int, finishHeight: Int){
        try{
            // Clears the bar again so that after this call it holds only this call's segments.
            itemView.findViewById<LinearLayout>(R.id.lnProgress).removeAllViews()
            when (eReportEmployeeOverview) {
                EReportEmployeeOverview.ALL_TASK_BY_USER -> {
                    val finishLayout = View(itemView.context)
                    // Null counts are treated as 0 and a null total as 1. Integer division
                    // truncates, so a 250 px bar with a count of 1 out of 3 gets 83 px.
                    finishLayout.layoutParams = LinearLayout.LayoutParams(
                        finishWidth * (item.finishDate ?: 0) / (item.totalTask ?: 1),
                        finishHeight
                    )
                    finishLayout.setBackgroundColor(Color.parseColor("#35b345"))
                    itemView.findViewById<LinearLayout>(R.id.lnProgress).addView(finishLayout)
                    val unFinishLayout = View(itemView.context)
                    unFinishLayout.layoutParams =
                        LinearLayout.LayoutParams(
                            finishWidth * (item.unFinishDate ?: 0) / (item.totalTask
                                ?: 1), finishHeight
                        )
                    unFinishLayout.setBackgroundColor(Color.parseColor("#8da3a6"))
                    itemView.findViewById<LinearLayout>(R.id.lnProgress)
                        .addView(unFinishLayout)

                    // The count text is formatted from a string resource using the same two counts
                    // as the segments, then parsed as HTML in compact mode.
                    itemView.findViewById<AppCompatTextView>(R.id.tvCount).text =
                        HtmlCompat.fromHtml(
                            itemView.context.getString(
                                R.string.count_task_all_task_by_user,
                                item.finishDate,
                                item.unFinishDate
                            ),
                            HtmlCompat.FROM_HTML_MODE_COMPACT
                        )
                }
                // Adds three segments from beforeDoneFinishDate, doneFinishDate and doneOutOfDate,
                // in that order, and builds the count line from the same three values.
                EReportEmployeeOverview.TASK_DONE_BY_USER -> {
                    val beforeFinish = View(itemView.context)
                    beforeFinish.layoutParams = LinearLayout.LayoutParams(
                        finishWidth * (item.beforeDoneFinishDate
                            ?: 0) / (item.totalTask ?: 1), finishHeight
                    )
                    beforeFinish.setBackgroundColor(Color.parseColor("#36c5ab"))
                    itemView.findViewById<LinearLayout>(R.id.lnProgress).addView(beforeFinish)
                    val withInFinish = View(itemView.context)
                    withInFinish.layoutParams = LinearLayout.LayoutParams(
                        finishWidth * (item.doneFinishDate
                            ?: 0) / (item.totalTask ?: 1), finishHeight
                    )
                    withInFinish.setBackgroundColor(Color.parseColor("#35b345"))
                    itemView.findViewById<LinearLayout>(R.id.lnProgress).addView(withInFinish)
                    val afterFinish = View(itemView.context)
                    afterFinish.layoutParams = LinearLayout.LayoutParams(
                        finishWidth * (item.doneOutOfDate
                            ?: 0) / (item.totalTask ?: 1), finishHeight
                    )
                    afterFinish.setBackgroundColor(Color.parseColor("#a4cf30"))
                    itemView.findViewById<LinearLayout>(R.id.lnProgress).addView(afterFinish)
                    itemView.findViewById<AppCompatTextView>(R.id.tvCount).text =
                        HtmlCompat.fromHtml(
                            itemView.context.getString(
                                R.string.count_task_done_task_by_user, item.beforeDoneFinishDate,
                                item.doneFinishDate, item.doneOutOfDate
                            ),
                            HtmlCompat.FROM_HTML_MODE_COMPACT
                        )
                }
                // Adds two segments from notDoneDate and notDoneOutDate and builds the count line
                // from the same two values.
                EReportEmployeeOverview.UN_DONE_TASK_BY_USER -> {
                    val withInFinish = View(itemView.context)
                    withInFinish.layoutParams = LinearLayout.LayoutParams(
                        finishWidth * (item.notDoneDate ?: 0) / (item.totalTask ?: 1), finishHeight
                    )
                    withInFinish.setBackgroundColor(Color.parseColor("#8da3a6"))
                    itemView.findViewById<LinearLayout>(R.id.lnProgress).addView(withInFinish)
                    val afterFinish = View(itemView.context)
                    afterFinish.layoutParams = LinearLayout.LayoutParams(
                        finishWidth * (item.notDoneOutDate ?: 0) / (item.totalTask
                            ?: 1), finishHeight
                    )
                    afterFinish.setBackgroundColor(Color.parseColor("#ff6566"))
                    itemView.findViewById<LinearLayout>(R.id.lnProgress).addView(afterFinish)
                    itemView.findViewById<AppCompatTextView>(R.id.tvCount).text =
                        HtmlCompat.fromHtml(
                            itemView.context.getString(
                                R.string.count_task_un_done_task_by_user, item.notDoneDate,
                                item.notDoneOutDate
                            ),
                            HtmlCompat.FROM_HTML_MODE_COMPACT
                        )
                }
                else -> {
                }
            }
        }catch (e: Exception){
            // A failure part way through leaves the row with whatever segments were already added
            // before the exception.
            MISACommon.handleException(e)
        }
    }

    /**
     * Each call creates a new Holder, and with it a new Handler, so pending sizing jobs are
     * tracked per row view.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder =
        Holder(inflater.inflate(R.layout.item_sum_task_employee, parent, false))

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // The no-argument Handler binds to the Looper of the thread that creates the holder, and
        // the posted sizing job runs on that thread.
        val bindHandler = Handler()
    }
}
