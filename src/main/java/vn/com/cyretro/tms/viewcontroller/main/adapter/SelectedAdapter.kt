/*
 * Shows the members picked so far as a horizontal-or-grid strip of small avatar cells, backed by
 * the caller's own ArrayList, which setNewData empties and refills before redrawing everything.
 * Each bound cell shows either a two-letter text avatar or a URL avatar with a first name. Tapping
 * the delete icon only reports the member through consumer. Tapping the cell opens a mail popup
 * for that member's address.
 */
package vn.com.cyretro.tms.viewcontroller.main.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_preview_member.view.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.viewcontroller.main.dialogs.MailListPopup

class SelectedAdapter(
    val list: ArrayList<Member>,
    val consumer: ((member: Member) -> Unit)
) : RecyclerView.Adapter<SelectedAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * A null argument leaves the list empty. The list is the same object the constructor received,
     * so the caller sees the change.
     */
    fun setNewData(items: ArrayList<Member>?) {
        list.clear()
        val data = items ?: ArrayList()
        list.addAll(data)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val member : Member = list[position]
            val itemView = holder.itemView
            if (member.fullName == null) {
                itemView.av.setTextAvatar(member.email?.substring(0, 2)?.uppercase(), "#f0f2f5", false)
                itemView.av.tvTextAvatar.setTextColor(ContextCompat.getColor(itemView.context, R.color.textBlack))
                itemView.tvName.visibility = View.GONE
            } else {
                itemView.av.setAvatarFromUrl(MISACommon.getLinkAvatar(member.userID,
                    AppPreferences.cacheUser))
                itemView.tvName.visibility = View.VISIBLE
                itemView.tvName.text = MISACommon.getFirstName(member.fullName)
            }
            // The adapter does not remove the member itself; whoever supplies consumer must change
            // the list and refresh.
            itemView.imgDelete.setOnClickListener {
                consumer.invoke(member)
            }
            holder.itemView.setOnClickListener {
                // The popup appears only for a non-empty email and drops down from the tapped
                // cell.
                if (!member.email.isNullOrEmpty() && itemView.context != null) {
                    MailListPopup(itemView.context!!, member.email ?: "").showAsDropDown(holder.itemView)
                }
            }

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_preview_member, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
