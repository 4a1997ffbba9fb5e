/*
 * Shows Assigner rows through the shared bindMemberRow, with the email as the second line. Only
 * one row is chosen at a time. A tap clears every row's isSelect, sets the tapped one, redraws all
 * rows and then calls selectMember if one has been set.
 */
package vn.com.cyretro.tms.viewcontroller.main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.tasks.Assigner

/**
 * Single-choice list of the people who may assign a task. A tap marks that row alone as chosen
 * and reports it through selectMember.
 */
class ChooseAssignerAdapter(val context: Context) :
    RecyclerView.Adapter<ChooseAssignerAdapter.ViewHolder>() {

    private var items: ArrayList<Assigner?> = arrayListOf()
    var selectMember: ((Assigner) -> Unit)? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    fun setItems(list: List<Assigner?>?) {
        /**
         * The list is copied, so later changes to the caller's list do not change the rows shown.
         * The Assigner objects, and with them their isSelect flags, are shared with the caller.
         * Null gives an empty list.
         */
        items = ArrayList(list ?: arrayListOf())
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_choose_member, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // getOrNull and the safe calls let a null entry draw as a blank, unchecked row instead
            // of throwing.
            val assigner = items.getOrNull(position)
            bindMemberRow(
                holder.itemView,
                assigner?.userID,
                assigner?.fullName,
                assigner?.email,
                assigner?.isSelect == true
            )
            holder.itemView.setOnClickListener {
                // A stale position (-1) or a null row makes the tap do nothing, so no flags are
                // cleared.
                val chosen = items.getOrNull(holder.adapterPosition) ?: return@setOnClickListener
                items.forEach { it?.isSelect = false }
                chosen.isSelect = true
                notifyDataSetChanged()
                selectMember?.invoke(chosen)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
