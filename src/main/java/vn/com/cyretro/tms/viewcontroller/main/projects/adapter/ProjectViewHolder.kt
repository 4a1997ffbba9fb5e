/*
 * Binds one department group of the project list: its title, an add button and a nested
 * RecyclerView whose rows are built again on every bind. Sub-departments are wrapped into Project
 * rows that carry only a department id, name and entity. They come before the department's
 * projects, so ProjectItemViewHolder can tell the two apart by the missing projectID. The nested
 * adapter is the grid one only when not searching and the cached SHOW_GRID_PROJECT flag is set.
 * Search results always use the list adapter and hide the add button.
 */
package vn.com.cyretro.tms.viewcontroller.main.projects.adapter

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewHolder
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.enums.DepartmentPermissionEnum
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.utils.MISACache

/**
 * One department group of the project list (item_project_group): its name, and a nested list of
 * its sub-departments (rows without a project id) and its projects that are not deleted.
 */
class ProjectViewHolder(itemView: View) : ExtRecyclerViewHolder(itemView) {

    fun bindData(
        data: DataDepartmentEntity,
        selectProjectConsumer: ((Project) -> Unit)?,
        favoriteConsumer: ((Project) -> Unit)?,
        position: Int,
        expandListener: (Int) -> Unit,
        isSearch: Boolean
    ) {
        try {
            val context = itemView.context
            // For the add button below, only the part of departmentCode before the first "/" goes
            // to the permission check, e.g. "A/B/C" gives "A"; a null code passes null.
            itemView.findViewById<TextView>(R.id.tvTitle).text = data.departmentName ?: ""
            // Adding a project here needs the department's AddProject permission.
            itemView.findViewById<AppCompatImageView>(R.id.ivAdd).visibility =
                if (!isSearch && MISACommon.hasDepartmentPermissionV2(
                        data.departmentID,
                        arrayOf(DepartmentPermissionEnum.AddProject),
                        data.departmentCode?.toString()?.split("/")?.firstOrNull()
                    )
                ) View.VISIBLE else View.GONE

            val rows = ArrayList<Project>()
            // Each sub-department row gets no projectID, and that is what makes the item holder
            // draw it as a sub-department.
            data.listDepartments?.forEach { department ->
                val row = Project(departmentID = department.departmentID, departmentName = department.departmentName)
                row.departmentEntity = department
                rows.add(row)
            }
            // Null entries are dropped, and a project whose isArchiveDelete is null counts as not
            // deleted.
            data.listProject?.filterNotNull()?.filter { it.isArchiveDelete != true }?.let { rows.addAll(it) }
            if (rows.isNotEmpty()) {
                // Exactly one row is flagged, the last one. With sub-departments listed first,
                // this is the last project when there is one. An empty group flags nothing.
                rows[rows.size - 1].isLast = true
            }
            val recyclerView = itemView.findViewById<RecyclerView>(R.id.recyclerView)
            // Both adapters get the same select and favourite consumers, so only the layout
            // differs between the two modes.
            val adapter: ExtRecyclerViewAdapter<Project, ProjectItemViewHolder> =
                if (!isSearch && MISACache.getInstance().getBoolean("SHOW_GRID_PROJECT")) {
                    ProjectItemGridAdapter(context, isSearch, selectProjectConsumer, favoriteConsumer)
                } else {
                    ProjectItemAdapter(context, isSearch, selectProjectConsumer, favoriteConsumer)
                }
            adapter.setItems(rows)
            // The nested list does not scroll on its own; the outer list scrolls the whole group.
            recyclerView.isNestedScrollingEnabled = false
            recyclerView.adapter = adapter

            // Tapping the department name toggles the group like the arrow, then brings the group
            // into view.
            itemView.findViewById<TextView>(R.id.tvTitle).setOnClickListener {
                if (!isSearch) {
                    // Reuses the expand arrow's own click handling, so the title toggles the group
                    // exactly as the arrow does, then reports this group's position.
                    itemView.findViewById<RelativeLayout>(R.id.rlExpand).performClick()
                    expandListener.invoke(position)
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
}
