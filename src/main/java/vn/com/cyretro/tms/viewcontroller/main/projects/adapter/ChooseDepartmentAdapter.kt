/*
 * Shows departments in a list backed by two collections. listOriginal is the full list that the
 * filter searches, and listData is what the rows show. addAll appends only to listData, while each
 * filter pass rebuilds listData from listOriginal. Android's Filter runs performFiltering off the
 * main thread and publishResults on it, so listData is changed only on the UI thread.
 */
package vn.com.cyretro.tms.viewcontroller.main.projects.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity

/**
 * Department list of the department chooser. The filter keeps the departments whose name holds
 * the typed text, ignoring case and accents.
 */
class ChooseDepartmentAdapter(
    val context: Context,
    private val listOriginal: ArrayList<DataDepartmentEntity>,
    private val itemListener: ItemListener
) : RecyclerView.Adapter<ChooseDepartmentAdapter.ViewHolder>(), Filterable {

    interface ItemListener {
        fun onClickItem(entity: DataDepartmentEntity)
    }

    /**
     * These are the rows on screen. The filter clears and refills this list from listOriginal.
     */
    private val listData = ArrayList<DataDepartmentEntity>()

    fun getData(): ArrayList<DataDepartmentEntity>? = listData

    /**
     * Items are appended, not replaced. A null list still refreshes the adapter.
     */
    fun addAll(list: List<DataDepartmentEntity>?) {
        list?.let { listData.addAll(it) }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = listData.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_choose_department, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val entity = listData[position]
            // The layout's forward arrow is always hidden in this list.
            holder.itemView.findViewById<View>(R.id.ivForward).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tvDepartmentName).apply {
                maxLines = 2
                ellipsize = TextUtils.TruncateAt.END
                text = entity.departmentName
                setTextColor(
                    ContextCompat.getColor(
                        context,
                        if (entity.isSelected == true) R.color.textBlue else R.color.textBlack
                    )
                )
            }
            holder.itemView.setOnClickListener {
                MISACommon.disableView(it)
                itemListener.onClickItem(entity)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                // A null constraint becomes an empty string, and the text is trimmed and
                // lowercased before stripAcents. For example, "  Sales " becomes "sales". An empty
                // result copies all of listOriginal.
                val text = MISACommon.stripAcents(constraint?.toString()?.trim()?.toLowerCase()) ?: ""
                // Each result is a new list, so clearing listData in publishResults never empties
                // listOriginal or the result itself.
                val result = if (text.isEmpty()) ArrayList(listOriginal) else ArrayList(listOriginal.filter {
                    (MISACommon.stripAcents(it.departmentName?.toLowerCase()) ?: "").contains(text)
                })
                return FilterResults().apply {
                    values = result
                    count = result.size
                }
            }

            /**
             * FilterResults.values is typed as Any, so the list is cast back here.
             */
            @Suppress("UNCHECKED_CAST")
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                listData.clear()
                (results?.values as? List<DataDepartmentEntity>)?.let { listData.addAll(it) }
                notifyDataSetChanged()
            }
        }
    }

    /**
     * The holder keeps no views, so each bind looks them up with findViewById.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
