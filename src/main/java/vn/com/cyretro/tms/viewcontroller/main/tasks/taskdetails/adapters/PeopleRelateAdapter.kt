/*
 * Shows each Member as an avatar, pulling every avatar after the first back with a negative start
 * margin so they overlap. The Holder does no binding of its own; onBindViewHolder sets the views
 * directly through itemView.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.FrameLayout
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseListAdapter
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.entity.project.member.Member

class PeopleRelateAdapter(context: Context) :
    BaseListAdapter<Member, PeopleRelateAdapter.Holder>(context) {
    override fun onBindViewHolder(k: Holder, i: Int) {
        val item = mData[i]
        k.itemView.apply {
            // Sets the initials from fullName with the member's color first, then asks for the
            // image by userID.
            findViewById<AvatarView>(R.id.ivAvatar).setTextAvatar(
                item.fullName, MISACommon.getUserAvatarColor(item, context)
            ).setAvatarFromId(item.userID)
            val params = findViewById<FrameLayout>(R.id.rlAvatar).layoutParams as ViewGroup.MarginLayoutParams
            // Position 0 is reset explicitly because holders are recycled; without it, a holder
            // reused at position 0 would keep its negative margin. Example: _6sdp resolving to 9px
            // gives a start margin of -9px.
            if (i == 0) {
                params.marginStart = 0
            } else {
                params.marginStart = -context.resources.getDimensionPixelOffset(R.dimen._6sdp)
            }
            findViewById<FrameLayout>(R.id.rlAvatar).layoutParams = params
        }
    }

    /**
     * Both overrides are empty, and all binding happens in the adapter.
     */
    class Holder(itemView: View) : BaseViewHolder<Member>(itemView) {
        override fun binData(entity: Member, position: Int) {
        }

        override fun findViewByID(itemView: View) {
        }
    }

    /**
     * Inflates with the adapter's context and attachToRoot false, leaving the RecyclerView to
     * attach the row.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): Holder {
        return Holder(
            LayoutInflater.from(context).inflate(
                R.layout.item_people_relate_layout, viewGroup, false
            )
        )
    }

    override fun getFilter(): Filter {
        TODO("Not yet implemented")
    }
}
