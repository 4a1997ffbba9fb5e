/*
 * Draws one item_choose_member row from plain values, so each picker can pass whatever fields it
 * uses for the second line. Selection is shown twice: the name turns colorPrimary, and the check
 * mark becomes visible.
 */
package vn.com.cyretro.tms.viewcontroller.main.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.customview.avatars.AvatarView

/**
 * Fills one row of item_choose_member: avatar, name, a second line and the selection mark.
 */
internal fun bindMemberRow(
    itemView: View,
    userID: String?,
    fullName: String?,
    description: String?,
    isSelected: Boolean
) {
    // The initials show until the picture has loaded.
    itemView.findViewById<AvatarView>(R.id.avMember)
        .setTextAvatar(fullName, null as String?)
        .setAvatarFromId(userID)
    val tvName = itemView.findViewById<TextView>(R.id.tvMemberName)
    tvName.text = fullName
    tvName.setTextColor(
        ContextCompat.getColor(
            itemView.context,
            if (isSelected) R.color.colorPrimary else R.color.textBlack
        )
    )
    val tvDesc = itemView.findViewById<TextView>(R.id.tvMemberDesc)
    tvDesc.text = description
    // An empty second line is GONE, so the name sits alone. The check mark uses INVISIBLE instead,
    // so the row keeps its width whether or not it is selected.
    tvDesc.visibility = if (description.isNullOrEmpty()) View.GONE else View.VISIBLE
    itemView.findViewById<ImageView>(R.id.ivMemberCheck).visibility =
        if (isSelected) View.VISIBLE else View.INVISIBLE
}
