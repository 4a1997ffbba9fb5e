/*
 * Binds plain strings as section headers in a multi-type list. onCreateViewHolder inflates the
 * header row, and onBindViewHolder hands the string and its adapter position to the holder, which
 * writes the string into its single TextView.
 */
package vn.com.cyretro.tms.viewcontroller.department.memberindepartment.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.drakeet.multitype.ItemViewBinder
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseViewHolder

class HeaderBinder : ItemViewBinder<String, HeaderBinder.ViewHolder>() {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ViewHolder {
        val view = inflater.inflate(R.layout.item_header_member_in_depart, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: String) {
        // The position is passed along to match the BaseViewHolder contract, but binData here uses
        // only the text.
        holder.binData(item, getPosition(holder))
    }

    class ViewHolder(itemView: View) : BaseViewHolder<String>(itemView) {

        lateinit var tv: TextView

        override fun findViewByID(itemView: View) {
            tv = itemView.findViewById(R.id.tv)
        }

        override fun binData(entity: String, position: Int) {
            tv.text = entity
        }
    }
}
