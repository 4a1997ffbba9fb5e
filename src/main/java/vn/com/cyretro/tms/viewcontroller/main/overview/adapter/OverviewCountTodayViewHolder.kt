/*
 * Shows today's five task totals and turns taps on their rows into listener callbacks. binData
 * reads the entity's sumTaskTodayEntity and writes each total into its own text view. It then
 * attaches a click handler to each row that reports a matching ESumTaskToday value to the item
 * listener. Because findViewByID does nothing, views are looked up by id on every bind.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.adapter

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.overview.OverviewItemEntity
import vn.com.cyretro.tms.entity.overview.sumtasktoday.ESumTaskToday
import vn.com.cyretro.tms.extension.onClick

class OverviewCountTodayViewHolder(
    itemView: View,
    private val listener: ListTaskTodayAdapter.ItemListener
) :
    OverviewViewHolder(itemView) {
    /**
     * Left empty because binData looks up each view itself.
     */
    override fun findViewByID(itemView: View) {

    }

    override fun binData(entity: OverviewItemEntity, position: Int) {
        try {
            val item = entity.sumTaskTodayEntity
            // A null summary or a null total shows as 0; for example, a missing totalTaskExpire
            // displays "0".
            itemView.findViewById<AppCompatTextView>(R.id.tvCountOutOfDate).text =
                (item?.totalTaskExpire ?: 0).toString()
            itemView.findViewById<AppCompatTextView>(R.id.tvDue).text = (item?.totalTaskDue ?: 0).toString()
            itemView.findViewById<AppCompatTextView>(R.id.tvDueSoon).text =
                (item?.totalTaskDueSoon ?: 0).toString()
            itemView.findViewById<AppCompatTextView>(R.id.tvPendingMyApproval).text =
                (item?.totalTaskPending ?: 0).toString()
            itemView.findViewById<AppCompatTextView>(R.id.tvTaskAssignee).text =
                (item?.totalTaskAssign ?: 0).toString()

            // Each row reports a different enum value, so the listener can tell which of the five
            // totals was tapped.
            itemView.findViewById<LinearLayout>(R.id.lnExpire).onClick {
                listener.onClickSumTaskItem(ESumTaskToday.TotalTaskExpire)
            }

            itemView.findViewById<LinearLayout>(R.id.lnAssignee).onClick {
                listener.onClickSumTaskItem(ESumTaskToday.TotalTaskAssign)
            }

            itemView.findViewById<LinearLayout>(R.id.lnDue).onClick {
                listener.onClickSumTaskItem(ESumTaskToday.TotalTaskDue)
            }

            itemView.findViewById<LinearLayout>(R.id.lnDueSoon).onClick {
                listener.onClickSumTaskItem(ESumTaskToday.TotalTaskDueSoon)
            }

            itemView.findViewById<LinearLayout>(R.id.lnPending).onClick {
                listener.onClickSumTaskItem(ESumTaskToday.TotalTaskPending)
            }


        } catch (e: Exception) {
            // Any error here, such as a missing view id, goes to handleException. Views set before
            // the failure keep their new values.
            MISACommon.handleException(e)
        }

    }
}
