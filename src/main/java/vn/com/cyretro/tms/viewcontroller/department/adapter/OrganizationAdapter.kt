/*
 * Draws one row per entry in listData, each with a name, a check mark and optional back and
 * forward arrows, and sends taps to ItemListener. Which arrows show depends on the row's place and
 * on isSearchMode. Whether a row has children is found by scanning listAllOrganization, which may
 * hold more than the level being shown. setSearchMode and setListAllOrganization only store their
 * value, so they take effect on the next bind, normally the one that setData triggers.
 */
package vn.com.cyretro.tms.viewcontroller.department.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.OrganizationEntity

/**
 * One level of the organization tree: the first row is the level's head (with a way back up when
 * it has a parent), the others its direct children (with a way down when they have children).
 * In search mode the rows are a flat list of matches.
 */
class OrganizationAdapter(
    val context: Context,
    private val itemListener: ItemListener,
    private var listAllOrganization: ArrayList<OrganizationEntity>,
    private val listSelected: ArrayList<OrganizationEntity> = arrayListOf()
) : RecyclerView.Adapter<OrganizationAdapter.ViewHolder>() {

    /**
     * Only onBackParent and onGoToChild must be implemented. A search-row tap falls through
     * onLayoutSearchClickItem to onClickItem(entity, position) and then to onClickItem(entity),
     * which does nothing unless overridden.
     */
    interface ItemListener {
        fun onBackParent(entity: OrganizationEntity)

        fun onGoToChild(entity: OrganizationEntity)

        fun onClickItem(entity: OrganizationEntity) {}

        fun onClickItem(entity: OrganizationEntity, position: Int) {
            onClickItem(entity)
        }

        /** A tap on a row of the search results. */
        fun onLayoutSearchClickItem(entity: OrganizationEntity, position: Int) {
            onClickItem(entity, position)
        }
    }

    private val listData = ArrayList<OrganizationEntity>()
    private var isSearchMode = false

    fun setData(list: ArrayList<OrganizationEntity>?) {
        // The rows are copied, so later changes to the caller's list show only after another
        // setData call.
        listData.clear()
        list?.let { listData.addAll(it) }
        notifyDataSetChanged()
    }

    fun setNewData(list: ArrayList<OrganizationEntity>?) {
        setData(list)
    }

    fun setSearchMode(isSearch: Boolean) {
        isSearchMode = isSearch
    }

    fun setListAllOrganization(list: ArrayList<OrganizationEntity>) {
        listAllOrganization = list
    }

    override fun getItemCount(): Int = listData.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_organization, parent, false))
    }

    private fun hasChild(entity: OrganizationEntity): Boolean {
        // A null parentID never matches, so an entity whose organizationUnitID is null never gets
        // a forward arrow. The scan runs once for every bound row.
        return listAllOrganization.any { it.parentID != null && it.parentID == entity.organizationUnitID }
    }

    private fun isChecked(entity: OrganizationEntity): Boolean {
        // Three sources count: the nullable isSelected flag, the plain selected flag, and an entry
        // in listSelected with the same organizationUnitID. A different object for the same unit
        // is therefore still shown checked.
        return entity.isSelected == true || entity.selected ||
                listSelected.any { it.organizationUnitID == entity.organizationUnitID }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val entity = listData[position]
            // Outside search, row 0 is the level's head: it is bold, it is the only row that can
            // show the back arrow, and it never gets a forward arrow.
            val isHead = !isSearchMode && position == 0
            val tvName = holder.itemView.findViewById<TextView>(R.id.tvName)
            tvName.text = entity.organizationUnitName
            tvName.setTypeface(null, if (isHead) Typeface.BOLD else Typeface.NORMAL)
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivCheck).visibility =
                if (isChecked(entity)) View.VISIBLE else View.GONE
            val ivBack = holder.itemView.findViewById<AppCompatImageView>(R.id.ivBack)
            ivBack.visibility = if (isHead && entity.parentID != null) View.VISIBLE else View.GONE
            ivBack.setOnClickListener { itemListener.onBackParent(entity) }
            val ivForward = holder.itemView.findViewById<AppCompatImageView>(R.id.ivForward)
            ivForward.visibility = if (!isSearchMode && !isHead && hasChild(entity)) View.VISIBLE else View.GONE
            ivForward.setOnClickListener { itemListener.onGoToChild(entity) }
            holder.itemView.setOnClickListener {
                if (isSearchMode) {
                    // adapterPosition is read at tap time, so it follows moves made after binding.
                    itemListener.onLayoutSearchClickItem(entity, holder.adapterPosition)
                } else {
                    itemListener.onClickItem(entity, holder.adapterPosition)
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
