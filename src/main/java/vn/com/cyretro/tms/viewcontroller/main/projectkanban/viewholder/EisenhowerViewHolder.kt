package vn.com.cyretro.tms.viewcontroller.main.projectkanban.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.project.EMarkImportance
import vn.com.cyretro.tms.entity.project.EisenhowerItem

class EisenhowerViewHolder(itemView: View) : BaseViewHolder<EisenhowerItem>(itemView) {
    override fun binData(entity: EisenhowerItem, position: Int) {

    }

    /**
     * Fills the four quadrant counters and two summary counters from a list keyed by
     * markImportance; a null list leaves every counter at "0".
     */
    fun binData(entity: List<EisenhowerItem>?, position: Int) {
        try {
            // All four counters are reset first, so a quadrant with no item in the list shows 0
            // rather than a value left over from an earlier binding of this view.
            itemView.findViewById<AppCompatTextView>(R.id.tvCountOne).text = "0"
            itemView.findViewById<AppCompatTextView>(R.id.tvCountFour).text = "0"
            itemView.findViewById<AppCompatTextView>(R.id.tvCountTwo).text = "0"
            itemView.findViewById<AppCompatTextView>(R.id.tvCountThree).text = "0"
            // Each item writes its quadrant's counter, and a null taskCount shows as 0. If two
            // items share a markImportance, the later one wins. Items matching none of the four
            // values are ignored.
            entity?.forEach { item ->
                when (item.markImportance) {
                    EMarkImportance.IMPORTANCE.value -> // Quan trong nhung khong khan cap
                    {
                        itemView.findViewById<AppCompatTextView>(R.id.tvCountOne).text =
                            (item.taskCount ?: 0).toString()

                    }
                    EMarkImportance.URGENCY.value -> // Khan cap nhung khong quan trong
                    {
                        itemView.findViewById<AppCompatTextView>(R.id.tvCountFour).text =
                            (item.taskCount ?: 0).toString()

                    }
                    EMarkImportance.BOTH.value -> // Vua khan cap vua quan trong
                    {
                        itemView.findViewById<AppCompatTextView>(R.id.tvCountTwo).text =
                            (item.taskCount ?: 0).toString()

                    }
                    EMarkImportance.NONE.value -> // Khong quan trong, khong khan cap
                    {
                        itemView.findViewById<AppCompatTextView>(R.id.tvCountThree).text =
                            (item.taskCount ?: 0).toString()

                    }
                }
            }
            // tvCountTaskNeed repeats the BOTH count but takes the first matching item. For
            // example, BOTH items with counts 3 then 5 show 5 in tvCountTwo but 3 here.
            if (entity?.any { it.markImportance == EMarkImportance.BOTH.value } == true) {
                itemView.findViewById<AppCompatTextView>(R.id.tvCountTaskNeed).text =
                    (entity.firstOrNull { it.markImportance == EMarkImportance.BOTH.value }?.taskCount ?: 0).toString()
            } else {
                itemView.findViewById<AppCompatTextView>(R.id.tvCountTaskNeed).text =
                    "0"
            }
            // tvScheduleWorkLater likewise repeats the first IMPORTANCE item's count, or 0 when
            // there is none.
            itemView.findViewById<AppCompatTextView>(R.id.tvScheduleWorkLater).text =
                (entity?.firstOrNull { it.markImportance == EMarkImportance.IMPORTANCE.value }?.taskCount
                    ?: 0).toString()
        } catch (e: Exception) {
            // Any exception, such as a view id missing from the layout, goes to
            // MISACommon.handleException instead of leaving the binding call.
            MISACommon.handleException(e)
        }
    }

    override fun findViewByID(itemView: View) {
    }
}
