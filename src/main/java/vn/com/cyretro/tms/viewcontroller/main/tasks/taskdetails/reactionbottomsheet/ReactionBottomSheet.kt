/*
 * Bottom sheet that takes its PostLikeEntity list through the constructor, shows their count in
 * the title and lists them through the private ReactionAdapter. Each row shows the user's avatar,
 * their name and a coloured reaction label. Because the list lives only in the constructor
 * argument, onCreate closes a sheet that the system has restored instead of letting it draw an
 * empty list.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.reactionbottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseBottomSheetDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.EReactionType
import vn.com.cyretro.tms.entity.tasks.PostLikeEntity

/**
 * Lists who reacted to a comment and with which reaction.
 */
class ReactionBottomSheet(private val listReaction: ArrayList<PostLikeEntity>? = null) : BaseBottomSheetDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-created by the system without the reactions, so it closes instead of listing none.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun getLayoutId(): Int = R.layout.bottom_sheet_reaction

    override fun initView(rootView: View) {
        // A null list is shown as an empty list, with a count of 0 in the title.
        val reactions = listReaction ?: arrayListOf()
        rootView.findViewById<TextView>(R.id.tvTitle).text =
            getString(R.string.reaction_list_title, reactions.size)
        rootView.findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener {
            dismissAllowingStateLoss()
        }
        val rvReaction = rootView.findViewById<RecyclerView>(R.id.rvReaction)
        rvReaction.layoutManager = LinearLayoutManager(context)
        rvReaction.adapter = ReactionAdapter(reactions)
    }

    /**
     * Fixed list, one row per entity; the holder keeps no view references, so each bind looks its
     * views up again.
     */
    private class ReactionAdapter(private val items: List<PostLikeEntity>) :
        RecyclerView.Adapter<ReactionAdapter.Holder>() {

        class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_reaction_user, parent, false))

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = items[position]
            val context = holder.itemView.context
            // Initials come from fullName, tinted by the colour getUserAvatarColor derives from a
            // Member holding only the userID; setAvatarFromId then uses the same userID. The
            // chaining relies on setTextAvatar returning the AvatarView.
            holder.itemView.findViewById<AvatarView>(R.id.avAvatar)
                .setTextAvatar(item.fullName, MISACommon.getUserAvatarColor(Member(userID = item.userID), context))
                .setAvatarFromId(item.userID)
            holder.itemView.findViewById<TextView>(R.id.tvName).text = item.fullName
            val tvReaction = holder.itemView.findViewById<TextView>(R.id.tvReaction)
            // LOVE is red, HAHA is yellow, and LIKE or a missing type shows the blue "like" label;
            // any other value, including codes not listed here, shows the yellow "surprise" label.
            // For example, a null reactionType reads as a like.
            when (item.reactionType) {
                EReactionType.LOVE.value -> {
                    tvReaction.text = context.getString(R.string.reaction_love)
                    tvReaction.setTextColor(ContextCompat.getColor(context, R.color.redTag))
                }
                EReactionType.HAHA.value -> {
                    tvReaction.text = context.getString(R.string.reaction_laugh)
                    tvReaction.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryYellow))
                }
                EReactionType.LIKE.value, null -> {
                    tvReaction.text = context.getString(R.string.reaction_like)
                    tvReaction.setTextColor(ContextCompat.getColor(context, R.color.textBlue))
                }
                else -> {
                    tvReaction.text = context.getString(R.string.reaction_surprise)
                    tvReaction.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryYellow))
                }
            }
        }
    }
}
