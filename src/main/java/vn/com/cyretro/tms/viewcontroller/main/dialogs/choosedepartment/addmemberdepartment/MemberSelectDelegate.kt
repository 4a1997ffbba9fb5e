/*
 * Binds Member items into rows of a multitype RecyclerView list, showing an avatar with the
 * member's name and a delete icon. A tap on the delete icon hands the bound member to
 * deleteConsumer, which the owner of the list supplies. Rows that belong to the cached current
 * user hide the delete icon.
 */
package vn.com.cyretro.tms.viewcontroller.main.dialogs.choosedepartment.addmemberdepartment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder

import kotlinx.android.synthetic.main.item_member_select.view.*

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.utils.AppPreferences

/**
 * deleteConsumer is a var, so the owner can swap the delete handler after the binder is created.
 */
class MemberSelectDelegate(var deleteConsumer: (Member) -> (Unit)) :
    ItemViewBinder<Member, MemberSelectDelegate.Holder>() {
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): MemberSelectDelegate.Holder {
        val view = inflater.inflate(R.layout.item_member_select, parent, false)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: MemberSelectDelegate.Holder, item: Member) {
        try {
            holder.itemView.apply {
                // The click listener is set again on every bind so that a recycled row deletes the
                // item it now shows, not the one it showed before.
                ivDelete.onClick {
                    deleteConsumer.invoke(item)
                }
                // The current user cannot remove themselves
                if (item.userID == AppPreferences.cacheUser.userID) {
                    ivDelete.gone()
                } else {
                    // The icon is shown again explicitly because a recycled row may still be
                    // hidden from an earlier bind of the current user.
                    ivDelete.visible()
                }
                ivAvatar.setTextAvatar(item.fullName, MISACommon.getRandomColor(context))
                    .setAvatarFromId(item.userID)
            }
        } catch (e: Exception) {
            // A failure while binding is handled here and does not propagate, so the row is left
            // as far as it got.
            MISACommon.handleException(e);
        }
    }
}
