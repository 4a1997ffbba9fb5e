/*
 * Lists task types in a bottom sheet and marks the one whose textId equals mCurrentPage with blue
 * text and a check icon. Selection lives in each entity's isSelected flag inside the shared
 * mListData. Every bind rewrites those flags from mCurrentPage. A tap clears all flags, sets the
 * tapped one and passes it to consumer. The adapter never redraws itself after a tap.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.tasks.TypeTaskEntity

class BottomSheetChooseTypeAdapter(
    val context: Context,
    val mListData: ArrayList<TypeTaskEntity>,
    val mCurrentPage: Int?,
    val consumer: (TypeTaskEntity) -> Unit
) : RecyclerView.Adapter<BottomSheetChooseTypeAdapter.ViewHolder>() {
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val entity = mListData[position]
            holder.itemView.apply {
                // Runs over the whole list on every bind, not just this row. A flag set by a tap
                // is therefore overwritten the next time any row binds, unless that row's textId
                // also equals mCurrentPage.
                mListData.forEach {
                    it.isSelected = it.textId == mCurrentPage
                }
                // The undone count that getTaskCount fills, as the tabs show it: "Title (4)".
                this.findViewById<TextView>(R.id.tvTaskType).text =
                    if ((entity.taskCount ?: 0) > 0) String.format("%s (%s)", entity.title, entity.taskCount) else entity.title
                // Blue marks the selected row and black marks every other row. The check icon
                // below follows the same flag.
                this.findViewById<TextView>(R.id.tvTaskType).setTextColor(
                    if (entity.isSelected) ContextCompat.getColor(
                        this.context,
                        R.color.textBlue
                    ) else ContextCompat.getColor(
                        this.context,
                        R.color.textBlack
                    )
                )
                this.findViewById<AppCompatImageView>(R.id.ivTypeTaskChecked).visibility =
                    if (entity.isSelected) View.VISIBLE else View.GONE
                this.setOnClickListener {
                    // The tapped view goes to MISACommon.disableView first, before any flag
                    // changes or the consumer runs.
                    MISACommon.disableView(it)
                    mListData.forEach {
                        it.isSelected = false
                    }
                    entity.isSelected = true
                    // The consumer receives the entity whose isSelected is now true. No notify
                    // call follows, so colours and check icons stay as drawn until the rows bind
                    // again.
                    consumer.invoke(entity)
                }

            }
        } catch (e: java.lang.Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_choose_type_task, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mListData.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
