/*
 * Renders the fragment's level list: ApprovalAddAndEditFragment adds, removes and renumbers
 * entries in the same items list and calls notifyDataSetChanged, while this adapter only reads
 * each TaskApproval when it binds a row. Taps go back to the fragment through chooseApprovers and
 * removeLevel, carrying the row's data.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.addandedit.adapters

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewHolder
import vn.com.cyretro.tms.entity.tasks.TaskApproval

/**
 * One row per level of a multi-level approval: its number and approvers. Tapping the row picks
 * the approvers; the remove icon drops the level (the first level always stays).
 */
class ApprovalLevelAdapter(
    ctx: Context,
    its: ArrayList<TaskApproval>?,
    private val chooseApprovers: (TaskApproval?) -> Unit,
    private val removeLevel: (TaskApproval?) -> Unit
) : ExtRecyclerViewAdapter<TaskApproval, ApprovalLevelAdapter.ViewHolder>(ctx, its) {

    override fun getLayoutContentId(): Int = R.layout.item_approval_level

    override fun onCreateContentViewHolder(view: View, viewType: Int): ViewHolder = ViewHolder(view)

    override fun onBindContentViewHolder(holder: ViewHolder, data: TaskApproval?, position: Int) {
        holder.itemView.apply {
            // A level left null is shown as its row number, so the third row reads as level 3.
            findViewById<TextView>(R.id.tvLevel).text =
                context.getString(R.string.td2_approval_level, data?.level ?: (position + 1))
            val names = data?.detailTaskApprovalUsersDisplay?.joinToString(", ") { it.fullName ?: "" }
            findViewById<TextView>(R.id.tvApprovers).text =
                if (names.isNullOrEmpty()) context.getString(R.string.choose_approvers) else names
            // INVISIBLE keeps the first row's layout the same as the others; separately, the
            // fragment refuses to drop the only remaining level.
            findViewById<AppCompatImageView>(R.id.ivRemove).visibility =
                if (position == 0) View.INVISIBLE else View.VISIBLE
            // Listeners are set on every bind because a holder is reused for other rows.
            findViewById<AppCompatImageView>(R.id.ivRemove).setOnClickListener { removeLevel(data) }
            setOnClickListener { chooseApprovers(data) }
        }
    }

    class ViewHolder(itemView: View) : ExtRecyclerViewHolder(itemView)
}
