/*
 * Keeps two things apart. items is what the current list shows, and selectedMembers maps userID to
 * Member for everyone chosen so far. setItems copies the given list and records any member that
 * arrives already marked. A tap flips the member's isSelect and adds it to the map or removes it,
 * so the map and the visible checks agree for the shown rows.
 */
package vn.com.cyretro.tms.viewcontroller.main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.project.member.Member

/**
 * Multiple-choice list of people to involve in a task. A tap toggles the member; the choices are
 * kept across searches, so getSelectedMembers also returns chosen people the filter hides.
 */
class ChooseRelatePeopleAdapter(val context: Context) :
    RecyclerView.Adapter<ChooseRelatePeopleAdapter.ViewHolder>() {

    private var items: ArrayList<Member?> = arrayListOf()
    /**
     * Keyed by userID, so the same person arriving from two searches counts once. The
     * LinkedHashMap keeps the order in which people were first chosen. Members without a userID
     * are never stored, so getSelectedMembers never returns them.
     */
    private val selectedMembers = LinkedHashMap<String, Member>()

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    fun setItems(list: List<Member?>?) {
        items = ArrayList(list ?: arrayListOf())
        // This loop only adds to the map, replacing any entry with the same userID. Nothing is
        // removed here, which is how choices made under an earlier search survive a new list.
        items.forEach { member ->
            val key = member?.userID ?: return@forEach
            if (member.isSelect) selectedMembers[key] = member
        }
        notifyDataSetChanged()
    }

    fun getSelectedMembers(): ArrayList<Member> {
        // Returns a copy, so the caller can change it without touching the map.
        return ArrayList(selectedMembers.values)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_choose_member, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val member = items.getOrNull(position)
            // While searching by organization unit the unit replaces the job position.
            val description = if (member?.isUseJobPositionNameToDisplay == false)
                member.organizationUnitName else member?.jobPositionName
            // A null isUseJobPositionNameToDisplay is treated like true, so the job position is
            // shown. Only an explicit false switches to the organization unit.
            bindMemberRow(
                holder.itemView,
                member?.userID,
                member?.fullName,
                description,
                member?.isSelect == true
            )
            holder.itemView.setOnClickListener {
                val tapped = items.getOrNull(holder.adapterPosition) ?: return@setOnClickListener
                // Toggles the flag, so a second tap on the same row undoes the choice and drops
                // the member from the map.
                tapped.isSelect = !tapped.isSelect
                tapped.userID?.let { key ->
                    if (tapped.isSelect) selectedMembers[key] = tapped else selectedMembers.remove(key)
                }
                // Only this row is redrawn, because a toggle changes no other member.
                notifyItemChanged(holder.adapterPosition)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
