/*
 * Shows members as avatar rows. Tapping a row first hands that member to onClickItem, then drops
 * it from the base adapter's mData and redraws the list, so each member can be picked once. remove
 * drops a member by userID without redrawing anything.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseListAdapter
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.entity.project.member.Member

class BatchDeliveryAdapter(context: Context) :
    BaseListAdapter<Member, BatchDeliveryAdapter.BatchDeliveryViewHolder>(context) {
    /**
     * Must be assigned before any row is tapped, because the click listener calls it directly.
     */
    lateinit var onClickItem: OnClickItem

    /**
     * Removes at most one entry: the first whose userID equals entity.userID. Two null IDs also
     * count as equal. No notify call is made here, so the visible rows only change on the next
     * refresh.
     */
    fun remove(entity: Member) {
        if (!mData.isNullOrEmpty()) {
            for ((index, value) in mData.withIndex()) {
                if (entity.userID == value?.userID) {
                    mData.removeAt(index)
                    // The list cannot be iterated further once it has been modified
                    break
                }

            }
        }
    }

    override fun onBindViewHolder(holder: BatchDeliveryViewHolder, position: Int) {
        try {
            // A null slot is skipped, so the holder keeps whatever it showed before.
            val entity = mData[position] ?: return
            holder.binData(entity, position)
            holder.itemView.setOnClickListener {
                onClickItem.onClickItem(entity)
                // The member is removed by equality, not by position, and the whole list is
                // redrawn because every later row shifts up by one.
                mData.remove(entity)
                notifyDataSetChanged()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): BatchDeliveryViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_avatar, viewGroup, false)
        return BatchDeliveryViewHolder(view)
    }

    override fun getFilter(): Filter {
        TODO("Not yet implemented")
    }

    class BatchDeliveryViewHolder(itemView: View) : BaseViewHolder<Member>(itemView) {
        override fun binData(entity: Member, position: Int) {
            try {
                // The AvatarView is looked up on every bind. The result of setTextAvatar is
                // chained into the image request for the userID.
                itemView.findViewById<AvatarView>(R.id.ivAvatar).setTextAvatar(
                    entity.fullName, entity.avatarColor
                ).setAvatarFromId(entity.userID)
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }

        override fun findViewByID(itemView: View) {

        }

    }

    interface OnClickItem {
        fun onClickItem(entity: Member)
    }
}
