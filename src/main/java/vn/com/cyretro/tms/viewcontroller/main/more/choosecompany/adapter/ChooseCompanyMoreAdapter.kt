/*
 * Shows tenant items as rows with a fixed company avatar, the tenant name and a switch that
 * mirrors isSelect. Tapping a row passes the row view to MISACommon.disableView. If the item is
 * not already selected, the adapter reports it through onClickItem and then redraws every row.
 * onClickItem is lateinit, so it must be assigned before the first row is tapped. Binding errors
 * go to MISACommon.handleException.
 */
package vn.com.cyretro.tms.viewcontroller.main.more.choosecompany.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseListAdapter
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.login.ListTenantItem

class ChooseCompanyMoreAdapter(context: Context) :
    BaseListAdapter<ListTenantItem, ChooseCompanyMoreAdapter.ChooseCompanyViewHolder>(context) {
    /**
     * The explicit setOnClickItem below has the same JVM signature as the property's generated
     * setter, so this renames the setter to avoid a declaration clash.
     */
    @set:JvmName("assignOnClickItem")
    lateinit var onClickItem: OnClickItem

    fun setOnClickItem(onClickItem: OnClickItem) {
        this.onClickItem = onClickItem
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ChooseCompanyViewHolder {
        return ChooseCompanyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_company_list, viewGroup, false))
    }

    override fun onBindViewHolder(holder: ChooseCompanyViewHolder, position: Int) {
        try {
            // A null entry makes !! throw; the catch below reports it and the row stays without
            // data or a click listener.
            val data = mData[position]!!
            holder.binData(data, position)
            holder.itemView.setOnClickListener {
                MISACommon.disableView(it)
                // Tapping the already selected company does nothing. Otherwise
                // notifyDataSetChanged rebinds all rows, so any isSelect changes made by the
                // listener show in every switch.
                if (!data.isSelect) {
                    onClickItem.onClickItem(data)
                    notifyDataSetChanged()
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getFilter(): Filter {
        TODO("Not yet implemented")
    }

    class ChooseCompanyViewHolder(itemView: View) : BaseViewHolder<ListTenantItem>(itemView) {
        /**
         * Nothing is cached here; binData looks up its views again on every bind.
         */
        override fun findViewByID(itemView: View) {
        }

        override fun binData(entity: ListTenantItem, position: Int) {
            try {
                itemView.findViewById<AppCompatImageView>(R.id.ivCompany)
                    .setImageResource(R.drawable.ic_avatar_congty_macdinh)
                itemView.findViewById<TextView>(R.id.tvCompanyName).text = entity.tenantName
                itemView.findViewById<SwitchCompat>(R.id.ivSwitch).isChecked = entity.isSelect
                // A non-clickable switch does not consume the touch, so it only displays state and
                // a tap on it reaches the row's click listener.
                itemView.findViewById<SwitchCompat>(R.id.ivSwitch).isClickable = false
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }
    }

    /**
     * Implemented by the screen that owns the adapter to receive the tapped, not-yet-selected
     * tenant.
     */
    interface OnClickItem {
        fun onClickItem(entity: ListTenantItem)
    }
}
