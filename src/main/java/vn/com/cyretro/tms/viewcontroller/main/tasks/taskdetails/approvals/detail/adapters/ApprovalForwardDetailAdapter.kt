/*
 * Lists members to choose from. Each row shows an avatar, a bold name, the email, a check mark and
 * an extra line that holds either the job position or the organization unit. All binding happens
 * in onBindViewHolder, which reads from mData; the holder's own bind hooks do nothing. Tapping a
 * row first reports the member to the listener, then moves the one visible check mark to that row.
 * The ivCheck field remembers the check view of the last row tapped, and this state is shared
 * across all rows.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.detail.adapters

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible

import kotlinx.android.synthetic.main.item_member2.view.*

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseListAdapter
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.project.member.Member

class ApprovalForwardDetailAdapter(context: Context, val listener: IOnClickItemListener) : BaseListAdapter<Member, ApprovalForwardDetailAdapter.ViewHolder>(context) {

    /**
     * Check mark of the row tapped most recently; it stays null until the first tap, so the first
     * tap has no earlier mark to hide.
     */
    private var ivCheck: AppCompatImageView? = null

    class ViewHolder(itemView: View) : BaseViewHolder<Member>(itemView) {
        override fun binData(entity: Member, position: Int) {

        }

        override fun findViewByID(itemView: View) {

        }

    }


    /**
     * Receives the member of a tapped row.
     */
    interface IOnClickItemListener {
        fun onCLickItemListener(member: Member)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Any exception during binding goes to MISACommon.handleException instead of reaching the
        // RecyclerView.
        try {
            val item = mData[position]
            // The avatar color comes from a temporary Member that carries only userID and
            // avatarColor.
            holder.itemView.avAvatar.setTextAvatar(
                item.fullName,
                MISACommon.getUserAvatarColor(
                    Member(userID = item.userID, avatarColor = item.avatarColor),
                    holder.itemView.context
                )
            ).setAvatarFromId(item.userID)
            holder.itemView.tvNameChooseImplementer.text = item.fullName
            // Keeps the current font family and forces bold.
            holder.itemView.tvNameChooseImplementer.setTypeface(holder.itemView.tvNameChooseImplementer.typeface, Typeface.BOLD)
            holder.itemView.tvEmail.text = item.email
            // The initial check mark follows item.isSelect; a tap does not change isSelect.
            holder.itemView.ivCheck.visibility =
                if (item.isSelect) View.VISIBLE else View.GONE


            // set điều kiện hiển thị đối với vai trò hoặc đơn vị
            val message = if (item.isUseJobPositionNameToDisplay) {
                item.jobPositionName
            } else {
                item.organizationUnitName
            }
            // A null or empty job position or unit hides the extra line entirely.
            if (!message.isNullOrEmpty()) {
                holder.itemView.tvBonusInfo.isVisible = true
                holder.itemView.tvBonusInfo.text = message
            } else {
                holder.itemView.tvBonusInfo.isVisible = false

            }
            // Example: tap row A, then row B; on the second tap A's mark is hidden, B's is shown
            // and B's view becomes ivCheck.
            holder.itemView.setOnClickListener {
                listener.onCLickItemListener(item)
                ivCheck?.visibility = View.GONE
                holder.itemView.ivCheck.visibility = View.VISIBLE
                ivCheck = holder.itemView.ivCheck
            }

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }


    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        // Inflated against the parent for layout params but not attached; the RecyclerView
        // attaches it.
        val view = LayoutInflater.from(context).inflate(R.layout.item_member2, viewGroup, false)
        return ViewHolder(view)
    }

    override fun getFilter(): Filter {
        TODO("Not yet implemented")
    }

    /**
     * The count comes straight from mData, the same list onBindViewHolder indexes.
     */
    override fun getItemCount(): Int {
        return mData.size
    }
}
