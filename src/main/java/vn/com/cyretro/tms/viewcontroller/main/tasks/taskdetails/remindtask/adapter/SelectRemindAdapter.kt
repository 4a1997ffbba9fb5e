/*
 * Lists the reminders chosen so far, one row each, showing its text and a remove icon that hands
 * the entry to removeItemCallback. The list is optional and can be swapped through setListSelect;
 * a null list yields zero rows. Entries whose id equals OPTION's code, 7, carry a date-time in
 * content that is reformatted as dd/MM/yyyy HH:mm, while every other entry shows content
 * unchanged. Removing the entry from the list and refreshing the rows is left to the caller.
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
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask.popup.EnumSelectReminderBottomSheet

class SelectRemindAdapter(
    @set:JvmName("assignListSelect")
    var listSelect:ArrayList<NotificationRecipientsObj>? = null,
    val removeItemCallback:(NotificationRecipientsObj)->Unit
) : RecyclerView.Adapter<SelectRemindAdapter.ViewHolder>() {
    class ViewHolder(view:View) : RecyclerView.ViewHolder(view) {

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            holder.itemView.apply {
                if(!listSelect.isNullOrEmpty()){
                    val obj = listSelect?.get(position)
                    // A custom reminder stores its date-time as content
                    if(obj?.id == EnumSelectReminderBottomSheet.OPTION.code){
                        findViewById<TextView>(R.id.tvRemindText).text = DateTimeUtil.convertDateTime(obj?.content?:"", "dd/MM/yyyy HH:mm")
                    }else
                        findViewById<TextView>(R.id.tvRemindText).text = obj?.content?:""
                    findViewById<AppCompatImageView>(R.id.ivRemindRemove).setOnClickListener {
                        MISACommon.disableView(it)
                        obj?.let { it1 -> removeItemCallback.invoke(it1) }
                    }
                }

            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.select_remind_adapter,
                parent,
                false
            )
        )
    }

    /**
     * Only swaps the reference; call a notify method afterwards for the rows to reflect the new
     * list.
     */
    fun setListSelect(list: ArrayList<NotificationRecipientsObj>?) {
        listSelect = list
    }

    override fun getItemCount(): Int {
        return listSelect?.size?:0
    }
}
