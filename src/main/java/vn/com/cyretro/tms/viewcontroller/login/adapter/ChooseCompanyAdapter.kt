/*
 * Shows the tenants (companies) a user can choose from and highlights the rows whose isSelect is
 * true. Each row shows the tenant name, and a selected row gets a hover-colour background,
 * primary-colour text and a visible check icon. A click passes the clicked item, its position and
 * a list of the same non-null item objects to OnItemClick. After that call, the whole list is
 * redrawn so any isSelect changes made by the callback appear. Exceptions from binding and clicks
 * go to the shared exception handler instead of being thrown.
 */
package vn.com.cyretro.tms.viewcontroller.login.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseListAdapter
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.login.ListTenantItem

class ChooseCompanyAdapter(context: Context) :
    BaseListAdapter<ListTenantItem, ChooseCompanyAdapter.ChooseCompanyViewHolder>(context) {

    /**
     * Must be assigned before the first click, because reading an unassigned lateinit throws and
     * that click then only reaches the exception handler.
     */
    lateinit var onItemClick: OnItemClick

    override fun onBindViewHolder(holder: ChooseCompanyViewHolder, position: Int) {
        try {
            // A null entry in mData makes !! throw, and the catch leaves that row unbound.
            holder.binData(mData[position]!!, position)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ChooseCompanyViewHolder {
        // The view is inflated with the parent but not attached to it, so the parent's layout
        // params apply and the list adds the view itself.
        val view = LayoutInflater.from(context).inflate(R.layout.view_tenant, viewGroup, false)
        return ChooseCompanyViewHolder(view)
    }

    override fun getFilter(): Filter {
        TODO("not implemented")
    }

    inner class ChooseCompanyViewHolder(itemView: View) : BaseViewHolder<ListTenantItem>(itemView),
        View.OnClickListener {

        override fun onClick(view: View) {
            try {
                val itemData = mData[adapterPosition]
                // filterNotNull builds a new list of the same objects, so changes the callback
                // makes to isSelect reach mData; positions in that list shift if mData holds
                // nulls.
                onItemClick.onItemClick(itemData!!, adapterPosition, mData.filterNotNull().toMutableList())
                // Rebinds every row, so the old selection loses its highlight and the new one
                // gains it in one pass.
                notifyDataSetChanged()
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }

        init {
            try {
                itemView.setOnClickListener(this)
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }

        private var tvCompanyName: TextView? = null
        private var lnBackground: LinearLayout? = null
        private var ivCheck: ImageView? = null

        override fun findViewByID(itemView: View) {
            try {
                tvCompanyName = itemView.findViewById(R.id.tvCompanyName)
                ivCheck = itemView.findViewById(vn.com.cyretro.misapoint.R.id.ivCheck)
                lnBackground = itemView.findViewById(R.id.lnBackground)
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }

        /**
         * With isSelect true the row shows a colorPrimaryHover background, a visible check and
         * colorPrimary text; with false it shows a white background, no check and black text.
         */
        override fun binData(entity: ListTenantItem, position: Int) {
            try {
                if (tvCompanyName != null) {
                    tvCompanyName?.text = entity.tenantName
                }
                lnBackground?.setBackgroundColor(
                    if (entity.isSelect) ContextCompat.getColor(
                        context,
                        R.color.colorPrimaryHover
                    ) else ContextCompat.getColor(context, R.color.white)
                )
                ivCheck!!.visibility = if (entity.isSelect) View.VISIBLE else View.GONE
                tvCompanyName!!.setTextColor(
                    if (entity.isSelect) ContextCompat.getColor(
                        context,
                        R.color.colorPrimary
                    ) else ContextCompat.getColor(context, android.R.color.black)
                )

            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }
    }

    /**
     * Gets the adapter's items (the same objects) along with the clicked item, so the caller can
     * clear or set isSelect on every item.
     */
    interface OnItemClick {
        fun onItemClick(item: ListTenantItem, position: Int, listTenantItem: MutableList<ListTenantItem>)

    }
}
