/*
 * Renders each department group as a card with a header and a nested list of its projects, as the
 * content-row adapter of ExtRecyclerViewAdapter. Each bind reloads the persisted set of expanded
 * department IDs from AppPreferences. It then passes the department and callbacks to
 * ProjectViewHolder and chooses the nested list's layout from the search flag or the
 * SHOW_GRID_PROJECT cache flag. Tapping the expand bar flips the department's isExpanded, updates
 * and saves the ID list, and rebinds that row so the list visibility and arrow icon follow.
 */
package vn.com.cyretro.tms.viewcontroller.main.projects.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.item_project_group.view.*
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.MISACache
import vn.com.cyretro.tms.viewcontroller.department.DepartmentFragment

/**
 * addProjectConsumer runs from the ivAdd button, and expandListener, selectProjectConsumer and
 * favoriteConsumer go to the holder. isSearch is read on every bind, so changing it only shows
 * after the rows are rebound.
 */
class ProjectAdapter(
    context: Context, val addProjectConsumer: (() -> Unit)? = null,
    val selectProjectConsumer: ((Project) -> Unit)? = null,
    var favoriteConsumer: ((Project) -> Unit)?=null, val expandListener: (Int) -> Unit,
    var isSearch : Boolean = false
) : ExtRecyclerViewAdapter<DataDepartmentEntity, ProjectViewHolder>(ctx = context) {
    /**
     * Department IDs stored as strings under CACHE_EXPAND_DEPARTMENT; replaced from preferences on
     * each bind and then added to or removed from on expand toggles.
     */
    var cacheExpandDepartment: ArrayList<String> = arrayListOf()
    /**
     * The tvTitle start margin as first read from the layout, kept so that later binds can undo
     * the wider margin the search branch sets on recycled views.
     */
    private var titleMarginStart: Int? = null
    @SuppressLint("ResourceType")
    override fun onBindContentViewHolder(
        holder: ProjectViewHolder,
        data: DataDepartmentEntity?,
        position: Int
    ) {
        try {
            // A missing key or JSON that does not convert gives an empty list instead of an error.
            val cache = AppPreferences.getString("CACHE_EXPAND_DEPARTMENT")
            cacheExpandDepartment = if (cache != null) {
                val type = object : TypeToken<ArrayList<String>>() {}.type
                MISACommon.convertJsonToList(cache, type) ?: arrayListOf()
            } else {
                arrayListOf()
            }
            data?.let {
                with(holder.itemView) {
                    // ivAdd's listener is set inside this block, so a null department leaves
                    // whatever listener the recycled view already had.
                    holder.bindData(data, selectProjectConsumer, favoriteConsumer, position ,expandListener, isSearch)
                    ivAdd.setOnClickListener {
                        // The button is disabled before the callback runs, which stops a quick
                        // double tap from starting two add flows.
                        MISACommon.disableView(it)
                        addProjectConsumer?.invoke()
                    }
                }
            }

            holder.itemView.tvViewReport.onClick {
                data?.let {
                    val bundle = DepartmentFragment.newBundle(data)
                    bundle?.let {
                        AloneFragmentActivity.with(context).parameters(it)
                            .start(DepartmentFragment::class.java)
                    }
                }
            }
            // In search mode the expand bar is hidden, so the group cannot be collapsed or
            // expanded from there.
            holder.itemView.rlExpand.visibility = if (isSearch) View.GONE else View.VISIBLE
            val titleParams = holder.itemView.tvTitle.layoutParams as LinearLayout.LayoutParams
            // On the first bind the elvis stores the layout's own margin and assigns it back
            // unchanged; every later bind restores that stored value.
            titleParams.marginStart = titleMarginStart ?: titleParams.marginStart.also { titleMarginStart = it }
            holder.itemView.tvTitle.layoutParams = titleParams
            // Search and the plain list use a vertical list on a white rounded card with 46px
            // margins and no padding. Grid mode uses two columns with no card, no margins and 23px
            // padding. Each branch sets all four so recycled views lose the other mode's settings.
            if (isSearch){
                holder.itemView.recyclerView.layoutManager =
                    LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                holder.itemView.recyclerView.background = context.getDrawable(R.drawable.bg_white_radius_medium)
                val layoutParams =
                    holder.itemView.recyclerView.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.setMargins(46, 46, 46, 46)
                holder.itemView.recyclerView.layoutParams = layoutParams
                holder.itemView.recyclerView.setPadding(0, 0, 0, 0)
                val _LayoutParams =
                    holder.itemView.tvTitle.layoutParams as LinearLayout.LayoutParams
                _LayoutParams.marginStart =
                    context.resources.getDimensionPixelOffset(R.dimen._18sdp)
                holder.itemView.tvTitle.layoutParams = _LayoutParams
            }
            else if (MISACache.getInstance().getBoolean("SHOW_GRID_PROJECT")) {
                holder.itemView.recyclerView.layoutManager = GridLayoutManager(context, 2)
                holder.itemView.recyclerView.background = null
                val layoutParams =
                    holder.itemView.recyclerView.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.setMargins(0, 0, 0, 0)
                holder.itemView.recyclerView.layoutParams = layoutParams
                holder.itemView.recyclerView.setPadding(23, 23, 23, 23)

            } else {
                holder.itemView.recyclerView.layoutManager =
                    LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                holder.itemView.recyclerView.background =
                    context.getDrawable(R.drawable.bg_white_radius_medium)
                val layoutParams =
                    holder.itemView.recyclerView.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.setMargins(46, 46, 46, 46)
                holder.itemView.recyclerView.layoutParams = layoutParams
                holder.itemView.recyclerView.setPadding(0, 0, 0, 0)
            }
            // A null department counts as collapsed.
            holder.itemView.recyclerView.visibility = if (data?.isExpanded == true) View.VISIBLE else View.GONE
            holder.itemView.ivExpand.setImageResource(if (data?.isExpanded == true) R.drawable.ic_nav_down else R.drawable.ic_nav_forward)
            holder.itemView.rlExpand.setOnClickListener {
                // Toggles the flag, for example false becomes true and true becomes false.
                data?.isExpanded = data?.isExpanded == false
                if (data!!.isExpanded) {
                    data?.departmentID?.let { it1 ->
                        cacheExpandDepartment.add(
                            it1.toInt().toString()
                        )
                    }
                } else {
                    if (cacheExpandDepartment.isNotEmpty()) {
                        // Removes only an entry equal to the ID's string form, so a missing entry
                        // leaves the list unchanged.
                        cacheExpandDepartment.remove(data?.departmentID.toString())
                    }
                }
                // The whole list is written back on every toggle, so the next bind of any row
                // reads the same state.
                AppPreferences.setString(
                    "CACHE_EXPAND_DEPARTMENT",
                    MISACommon.convertObjectToJson(cacheExpandDepartment)
                )
                // Rebinding this row applies the new visibility and arrow icon.
                notifyItemChanged(position)
            }
        } catch (e: Exception) {
            // Any exception during binding is passed to the shared handler, and the row stays as
            // far as it was bound.
            MISACommon.handleException(e)
        }
    }

    override fun onCreateContentViewHolder(view: View, viewType: Int): ProjectViewHolder {
        return ProjectViewHolder(view)
    }

    override fun getLayoutContentId(): Int {
        return R.layout.item_project_group
    }
}
