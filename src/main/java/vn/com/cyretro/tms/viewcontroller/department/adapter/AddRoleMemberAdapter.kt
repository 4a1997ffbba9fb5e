/*
 * Shows a list of members as a RecyclerView in which some entries are section headers and the rest
 * are member rows with name, email, avatar and a check mark. getItemViewType picks the row kind
 * from each entry's type, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills it and attaches the touch handling. A row either reports long clicks to the
 * OnLongClickHover callback or toggles its own isSelect flag on tap, depending on isLongClick. The
 * member list is shared with the caller, so selection changes land directly in the caller's
 * entities.
 */
package vn.com.cyretro.tms.viewcontroller.department.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.viewcontroller.department.addmember.AddMemberEntity

class AddRoleMemberAdapter(
    val context: Context,
    private val memberList: ArrayList<AddMemberEntity>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The JvmName rename keeps this property's generated setter from clashing on the JVM with the
     * explicit setOnLongClickHover function below. It must be assigned before any long click
     * fires, or reading it throws.
     */
    @set:JvmName("assignOnLongClickHover")
    lateinit var onLongClickHover: OnLongClickHover
    /**
     * Renamed for the same reason, because the setter of an "is" property would otherwise also be
     * named setLongClick. It defaults to true, so rows use long click until setLongClick(false) is
     * called.
     */
    @set:JvmName("assignLongClick")
    var isLongClick = true

    // Setter-style calls of the member screen.
    fun setOnLongClickHover(onLongClickHover: OnLongClickHover) {
        this.onLongClickHover = onLongClickHover
    }

    fun setLongClick(isLongClick: Boolean) {
        this.isLongClick = isLongClick
    }


    /**
     * An entry with type 1 becomes a header (view type 0), and any other type value becomes a
     * member row (view type 1).
     */
    override fun getItemViewType(position: Int): Int {
        val data = memberList[position]
        if (data.type == 1) {
            return 0
        } else {
            return 1
        }
    }

    /**
     * Each branch casts the holder, which relies on onCreateViewHolder having built the class that
     * matches the same view type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = memberList[position]
        when (getItemViewType(position)) {
            0 -> (holder as HeaderViewHolder).binData(data, position)
            1 -> {
                val contentViewHolder =
                    holder as ContentViewHolder
                holder.itemView.run {
                    if (isLongClick) {
                        setOnLongClickListener {
                            onLongClickHover.onLongClickHover(data, memberList, position)
                            // Returning false reports the long click as not consumed.
                            return@setOnLongClickListener false
                        }
                    } else {
                        // In selection mode a tap flips the entry's flag in the shared list.
                        // notifyDataSetChanged rebinds every row, so the check mark redraws.
                        setOnClickListener {
                            data.isSelect = !data.isSelect
                            notifyDataSetChanged()
                        }
                    }
                }
                contentViewHolder.binData(data, position)
            }
        }
    }

    /**
     * View type 0 inflates the header layout, and every other value inflates the member-row
     * layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            val view: View =
                LayoutInflater.from(context).inflate(R.layout.item_add_member_header, parent, false)
            HeaderViewHolder(view)
        } else {
            val view: View = LayoutInflater.from(context)
                .inflate(R.layout.item_role_member_department, parent, false)
            ContentViewHolder(view)
        }
    }

    /**
     * Returns the adapter's own list rather than a copy, so callers see the current isSelect
     * flags.
     */
    fun getData(): ArrayList<AddMemberEntity> {
        return memberList
    }

    class HeaderViewHolder(itemView: View) : BaseViewHolder<AddMemberEntity>(itemView) {
        lateinit var tvTitle: TextView


        /**
         * A failure, such as tvTitle not yet assigned, is passed to MISACommon.handleException
         * instead of crashing the bind.
         */
        override fun binData(entity: AddMemberEntity, position: Int) {
            try {
                tvTitle.text = entity.title
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }

        }

        override fun findViewByID(itemView: View) {
            try {
                tvTitle = itemView.findViewById(R.id.tvTitle)
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }

    }

    override fun getItemCount(): Int {
        return this.memberList.size
    }

    /**
     * The lateinit views are assigned in findViewByID and must be set before binData runs.
     */
    class ContentViewHolder(itemView: View) : BaseViewHolder<AddMemberEntity>(itemView) {
        lateinit var tvName: TextView
        lateinit var tvEmail: TextView
        lateinit var ivCheck: AppCompatImageView

        lateinit var aAvatarView: AvatarView
        override fun binData(entity: AddMemberEntity, position: Int) {
            try {
                tvName.text = entity.name
                tvEmail.text = entity.email
                // The avatar is drawn from the member's name in the textBlue colour.
                aAvatarView.setTextAvatar(entity.name, R.color.textBlue)
                // The check icon uses GONE rather than INVISIBLE, so it takes no space when the
                // member is unselected.
                if (entity.isSelect) {
                    ivCheck.visibility = View.VISIBLE
                } else ivCheck.visibility = View.GONE

            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }

        override fun findViewByID(itemView: View) {
            try {
                tvName = itemView.findViewById(R.id.tvName)
                tvEmail = itemView.findViewById(R.id.tvEmail)
                aAvatarView = itemView.findViewById(R.id.avAvatar)
                ivCheck = itemView.findViewById(R.id.ivCheck)

            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }

    }

    /**
     * The callback receives the pressed entity, the full list and the position that was captured
     * when the row was bound.
     */
    interface OnLongClickHover {
        fun onLongClickHover(entity: AddMemberEntity, mData: ArrayList<AddMemberEntity>, position: Int)
    }
}
