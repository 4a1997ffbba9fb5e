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
 * Member list for choosing an implementer. A tap hands the member to the selectMember consumer,
 * which decides what selecting means (single pick, multi pick or opening a search).
 */
class ChooseWhoMadeAdapter(val context: Context) :
    RecyclerView.Adapter<ChooseWhoMadeAdapter.ViewHolder>() {

    var items: ArrayList<Member?>? = arrayListOf()
        private set
    private var selectMember: ((Member?) -> Unit)? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    fun setSelectMember(consumer: (Member?) -> Unit) {
        selectMember = consumer
    }

    /**
     * Shows a copy of the given list; a null list empties the adapter.
     */
    fun setItems(list: List<Member?>?) {
        items = ArrayList(list ?: arrayListOf())
        notifyDataSetChanged()
    }

    fun addItems(list: List<Member?>?) {
        if (list.isNullOrEmpty()) return
        val start = items?.size ?: 0
        items?.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    fun clear() {
        items?.clear()
        notifyDataSetChanged()
    }

    /**
     * Redraws the row that shows this member.
     */
    fun notifyItemChanged(member: Member?) {
        val index = items?.indexOf(member) ?: -1
        if (index >= 0) notifyItemChanged(index) else notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_choose_member, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val member = items?.getOrNull(position)
            bindMemberRow(
                holder.itemView,
                member?.userID,
                member?.fullName,
                member?.jobPositionName ?: member?.email,
                member?.isSelect == true
            )
            holder.itemView.setOnClickListener {
                selectMember?.invoke(items?.getOrNull(holder.adapterPosition))
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }
}
