/*
 * Adapter for a mention popup that lists Member rows and reports a tapped member through the
 * optional selectMember callback. getItemViewType takes each row's type code from the member.
 * onCreateViewHolder builds a ChooseImplementerVH on item_popup_mention for every type.
 * onBindViewHolder sends each row to onBindContentViewHolder, which fills in and wires up only
 * rows whose type is MEMBER_ITEM. Exceptions in every stage go to MISACommon.handleException
 * rather than propagating.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.addcomments.mentionpopup

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import kotlinx.android.synthetic.main.item_popup_mention.view.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.bottomsheet.BaseBottomSheetAdapter
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewHolder
import vn.com.cyretro.tms.entity.project.member.EMemberType
import vn.com.cyretro.tms.entity.project.member.Member

class MentionAdapter(
    context: Context, var selectMember: ((Member) -> Unit)? = null
) :
    ExtRecyclerViewAdapter<Member, ExtRecyclerViewHolder>(context) {

    override fun getItemViewType(position: Int): Int {
        // A null item falls back to the MEMBER_NOTHING code, so it never matches the MEMBER_ITEM
        // branches below.
        return getItem(position)?.type ?: EMemberType.MEMBER_NOTHING.code
    }

    override fun getLayoutContentId(): Int {
        // No layout id is supplied here, because onCreateViewHolder below inflates
        // item_popup_mention itself.
        return 0
    }

    override fun onCreateContentViewHolder(view: View, viewType: Int): ExtRecyclerViewHolder {
        return BaseBottomSheetAdapter.OnlyTextVH(view)
    }

    override fun onBindContentViewHolder(
        holder: ExtRecyclerViewHolder, data: Member?, position: Int
    ) {
        data?.let {
            try {
                // Only MEMBER_ITEM rows are bound and made clickable, and other rows keep whatever
                // the recycled holder last showed.
                if (getItemViewType(position) == EMemberType.MEMBER_ITEM.code) {
                    (holder as? ChooseImplementerVH)?.bindData(it)
                    holder.itemView.setOnClickListener {
                        // The member object from the list is flagged selected before the callback,
                        // so the callback receives that same mutated instance.
                        data.isSelect = true
                        selectMember?.invoke(data)
                    }
                }
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }
    }

    override fun onBindViewHolder(holder: ExtRecyclerViewHolder, position: Int) {
        try {
            val data = getItem(position)
            // Both branches do the same thing; if the holder is not a ChooseImplementerVH, the
            // cast throws, the catch handles it and the row stays unbound.
            if (getItemViewType(position) == EMemberType.MEMBER_ITEM.code) {
                onBindContentViewHolder((holder as ChooseImplementerVH), data, position)
            } else {
                onBindContentViewHolder((holder as ChooseImplementerVH), data, position)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExtRecyclerViewHolder {
        try {
            // Whether this branch runs or inflation inside it throws, the fallback below still
            // returns the same holder type on the same layout.
            if (viewType == EMemberType.MEMBER_ITEM.code) {
                val view = layoutInflater.inflate(R.layout.item_popup_mention, parent, false)
                return ChooseImplementerVH(view)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
        val view = layoutInflater.inflate(R.layout.item_popup_mention, parent, false)
        return ChooseImplementerVH(view)
    }

    class ChooseImplementerVH(itemView: View) : ExtRecyclerViewHolder(itemView) {
        lateinit var tvJobPosition: TextView

        /**
         * Fills the synthetic avAvatar, tvContent, tvEmail and tvJobPosition views, and any
         * exception, including the iconID!! one, is swallowed by the catch.
         */
        fun bindData(entity: Member) {
            try {
                itemView.apply {
                    when (entity.userID) {
                        "00000000-0000-0000-0000-000000000000" -> {
                            // For the literal userID matched above, the avatar comes from the
                            // drawable resource in iconID instead of generated initials.
                            avAvatar.setImageResource(entity.iconID!!)
                            tvContent.setTypeface(tvContent.typeface, Typeface.BOLD)
                        }
                        // Không phải là tất cả thì set vào Avatar View
                        else -> {
                            // The color is resolved from a throwaway Member that carries only
                            // userID and avatarColor, and setAvatarFromId is then chained with the
                            // same userID.
                            avAvatar.setTextAvatar(
                                entity.fullName,
                                MISACommon.getUserAvatarColor(
                                    Member(userID = entity.userID, avatarColor = entity.avatarColor),
                                    context
                                )
                            ).setAvatarFromId(entity.userID)
                            tvContent.setTypeface(tvContent.typeface, Typeface.BOLD)
                        }
                    }
                    // A null name becomes an empty string, and surrounding whitespace is trimmed.
                    tvContent?.text = entity.fullName?.trim().orEmpty()
                    tvEmail?.apply {
                        // The email line is hidden when the email is null or empty, though its
                        // text is still reset so recycled rows drop the old value.
                        isVisible = !entity.email.isNullOrEmpty()
                        text = entity.email.orEmpty()
                    }
                    tvJobPosition?.apply {
                        isVisible = !entity.jobPositionName.isNullOrEmpty()
                        text = entity.jobPositionName.orEmpty()
                    }
                }
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }
    }
}
