/*
 * Renders each recipient option as a row with its text and a checked or unchecked icon chosen from
 * isSelect, and passes the tapped option to clickItemCallback. The adapter never changes isSelect
 * itself, so the caller must update the entry in the same list and notify the adapter before the
 * icon changes. Any exception while binding a row is passed to MISACommon.handleException instead
 * of propagating.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.taskremind.NotificationRecipientsObj
import vn.com.cyretro.tms.extension.onClick

class NotificationRecipientsAdapter(
    val listNotificationRecipient:ArrayList<NotificationRecipientsObj>,
    val clickItemCallback:(NotificationRecipientsObj)->Unit
) : RecyclerView.Adapter<NotificationRecipientsAdapter.ViewHolder>() {
    class ViewHolder(view:View) : RecyclerView.ViewHolder(view) {

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            holder.itemView.apply {
                val notificationRecipient = listNotificationRecipient[position]
                findViewById<TextView>(R.id.tvContent).text = notificationRecipient.content
                findViewById<AppCompatImageView>(R.id.ivCheck).setImageResource(if(notificationRecipient.isSelect)R.drawable.ic_checklist_checked_v2 else R.drawable.ic_checklist_uncheck)
                // Set on every bind, so a recycled row's handler refers to the item now at this
                // position rather than the one it showed before.
                onClick {
                    clickItemCallback.invoke(notificationRecipient)
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.notification_recipients_adapter,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return listNotificationRecipient.size
    }
}
