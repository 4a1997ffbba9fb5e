/*
 * Binds delay-history entries for a MultiType list. The binder inflates item_history_delay and
 * delegates to Holder.binData. binData builds an HTML sentence from the user's name, a fixed log
 * phrase and the dates. It also fills the creation time, an optional reason line and the avatar.
 * Any exception goes to MISACommon.handleException, and a row that fails partway keeps whatever
 * was set before the failure.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.chinalwb.are.android.inner.Html
import com.drakeet.multitype.ItemViewBinder
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.entity.tasks.TaskDelayHistoryEntity
import vn.com.cyretro.tms.extension.toDate

class ReasonHistoryViewHolder :
    ItemViewBinder<TaskDelayHistoryEntity, ReasonHistoryViewHolder.Holder>() {
    override fun onBindViewHolder(holder: Holder, item: TaskDelayHistoryEntity) {
        try {
            // adapterPosition is forwarded as position, but binData never reads it.
            holder.binData(item, holder.adapterPosition)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)

        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val view = inflater.inflate(R.layout.item_history_delay, parent, false)
        return Holder(view)
    }

    class Holder(itemView: View) : BaseViewHolder<TaskDelayHistoryEntity>(itemView) {
        override fun binData(entity: TaskDelayHistoryEntity, position: Int) {
            try {
                itemView.apply {
                    val contentHtml = StringBuilder()
                    contentHtml.append("<b>" + entity.fullName + "</b> ")
                    contentHtml.append(context.getString(R.string.history_delay_log))
                    // With no old date, the markup reads "<b>Name</b> phrase <b>newDate" and is
                    // closed by the </b> appended next. With an old date, it becomes "...
                    // <strike><b>oldDate</b></strike> <b>newDate</b>", so the old date shows
                    // struck through before the new one.
                    if (entity.oldDateTime.isNullOrEmpty()) contentHtml.append(" <b>" + entity.newDateTime?.toDate("dd/MM/yyyy")) else contentHtml.append(
                        " <strike><b>" + entity.oldDateTime?.toDate("dd/MM/yyyy") + "</b></strike>"
                    ).append(" <b>" + entity.newDateTime?.toDate("dd/MM/yyyy"))
                    contentHtml.append("</b>")
                    findViewById<AppCompatTextView>(R.id.tvContent).text = Html.fromHtml(contentHtml.toString())
                    // The creation time includes hours and minutes, while the two dates above show
                    // only the day.
                    findViewById<AppCompatTextView>(R.id.tvTime).text = entity.createdDate?.toDate("dd/MM/yyyy HH:mm")
                    // The reason is formatted into the string resource even when it is null or
                    // empty. The next line hides the view in that case.
                    findViewById<AppCompatTextView>(R.id.tvReason).text =
                        context.getString(R.string.reason_history_delay, entity.reason)
                    findViewById<AppCompatTextView>(R.id.tvReason).visibility = if (entity.reason.isNullOrEmpty()) View.GONE else View.VISIBLE
                    // A random colour is chosen on every bind, so the same user's placeholder
                    // colour can change when the row is bound again. The avatar for the userID is
                    // then requested on top of it.
                    findViewById<AvatarView>(R.id.avAvatar).setTextAvatar(
                        entity.fullName,
                        MISACommon.getRandomColor(context)
                    ).setAvatarFromId(entity.userID)
                }
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }

        /**
         * Left empty because binData looks up each view itself on every bind.
         */
        override fun findViewByID(itemView: View) {
        }

    }

}
