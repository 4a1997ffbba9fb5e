/*
 * Binds reminder options to RecyclerView rows and forwards each row click to the function supplied
 * by the owning sheet. A row's look depends only on the items' isSelect flags. Selected rows are
 * blue with a check mark. Once more than two rows are selected, the other rows are drawn gray to
 * show the limit. The adapter never changes the flags and never refreshes itself.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask.popup

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.select_reminder_bottom_sheet_adapter.view.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.taskremind.NotificationRecipientsObj
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.visible

class SelectReminderBottomSheetAdapter(
    val listData: ArrayList<NotificationRecipientsObj>,
    val clickItemCallback: (NotificationRecipientsObj) -> Unit
): RecyclerView.Adapter<SelectReminderBottomSheetAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.select_reminder_bottom_sheet_adapter, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            holder.itemView.apply {
                val item = listData[position]
                tvContent.text = item.content
                if (item.isSelect) {
                    tvContent.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.blue2
                        )
                    )
                    ivCheck.visible()
                }else{
                    // This counts over listData, not over the sheet's selection list, so several
                    // custom reminders sharing one row count once here. For example, two custom
                    // times plus one preset give a count of 2. The unselected rows then stay black
                    // even though the sheet already refuses them.
                    if((listData.count { it.isSelect } > 2)){
                        tvContent.setTextColor(
                            ContextCompat.getColor(
                                holder.itemView.context,
                                R.color.textGray
                            )
                        )
                        ivCheck.gone()
                    }else {
                        tvContent.setTextColor(
                            ContextCompat.getColor(
                                holder.itemView.context,
                                R.color.black
                            )
                        )
                        ivCheck.gone()
                    }
                }
                // The item is captured at bind time. MISACommon.disableView is called on the row
                // before the click is forwarded.
                setOnClickListener {
                    MISACommon.disableView(it)
                    clickItemCallback(item)
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getItemCount(): Int = listData.size

    class ViewHolder(v: View): RecyclerView.ViewHolder(v)


}
