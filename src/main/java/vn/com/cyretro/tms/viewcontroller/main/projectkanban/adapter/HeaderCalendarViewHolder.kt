/*
 * Renders date header rows in a multitype list. A header whose date equals today, compared as
 * "dd/MM/yyyy" text, is shown as the localized "today" label followed by day and month. Any other
 * header shows its date string unchanged. Selected headers are drawn blue and the rest black.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.drakeet.multitype.ItemViewBinder
import java.text.SimpleDateFormat
import java.util.Calendar
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.model.HeaderCalendarEntity
import vn.com.cyretro.tms.utils.DateTimeUtil

class HeaderCalendarViewHolder : ItemViewBinder<HeaderCalendarEntity, HeaderCalendarViewHolder.ViewHolder>() {
    override fun onBindViewHolder(holder: ViewHolder, item: HeaderCalendarEntity) {
        try {
            // The holder's position is read from the binder and passed to binData together with
            // the item.
            val pos = getPosition(holder)
            holder.binData(item, pos)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        // attachToRoot is false because the list attaches the row view itself.
        val root: View = inflater.inflate(R.layout.item_header_calendar, parent, false)
        return ViewHolder(root)
    }

    class ViewHolder(itemView: View) : BaseViewHolder<HeaderCalendarEntity>(itemView) {
        /**
         * This is assigned in findViewByID and must be set before binData runs, or accessing it
         * throws.
         */
        lateinit var tvHeader: TextView

        override fun findViewByID(itemView: View) {
            try {
                tvHeader = itemView.findViewById(R.id.tvHeader)
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }

        override fun binData(entity: HeaderCalendarEntity, position: Int) {
            try {
                // entity.date must use the same "dd/MM/yyyy" pattern, or it never equals this
                // string and the today label is never used.
                val calendarToday = DateTimeUtil.convertDateToString(Calendar.getInstance().time, "dd/MM/yyyy")
                if (entity.date == calendarToday) {
                    // Parsing with "dd/MM" reads only the day and month at the start of the
                    // string. parse(String) ignores the remaining "/yyyy", so "25/12/2024" is
                    // shown as "25/12".
                    val date = SimpleDateFormat("dd/MM")
                    tvHeader.text = "${context.getString(R.string.comment_label_today)} ${
                        DateTimeUtil.convertDateToString(
                            date.parse(entity.date),
                            "dd/MM"
                        )
                    }"

                } else {
                    tvHeader.text = entity.date
                }
                // The colour is set on every bind, so a recycled header never keeps the blue of an
                // earlier selected item.
                tvHeader.setTextColor(
                    if (entity.isSelect) ContextCompat.getColor(context, R.color.textBlue) else
                        ContextCompat.getColor(context, R.color.textBlack)
                )
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }
    }
}
