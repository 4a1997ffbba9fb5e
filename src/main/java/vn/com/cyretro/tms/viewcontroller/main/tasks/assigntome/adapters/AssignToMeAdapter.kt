/*
 * Shows each project as a row with its name, department and icon, and a nested list of its tasks
 * that expands when the row is tapped. The expand state lives on each Project's isExpand flag, so
 * it survives view recycling and is read again on every bind. Each task list gets its own
 * AssignListTaskToMeAdapter, which passes task actions straight to consumer. Archived projects
 * show a fixed drawable in place of the loaded icon.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.assigntome.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.item_assign_to_me.view.*

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.SubTaskActionEnum
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity

class AssignToMeAdapter(val context: Context, var mListProject: ArrayList<Project>, val consumer: (task: TaskDetailEntity?, type: SubTaskActionEnum) -> Unit) : RecyclerView.Adapter<AssignToMeAdapter.ViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_assign_to_me, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            holder.itemView.apply {
                val mProject = mListProject[position]
                tvProjectName.text = mProject?.projectName
                tvDepartmentName.text = mProject?.departmentName
                // Image
                if (mProject != null && mProject.isProjectArchive) {
                    // Cancelling any pending Glide request keeps an earlier load from landing on
                    // this recycled view, and clearing the image leaves only the archive
                    // background visible.
                    Glide.with(context).clear(ivProjectImage)
                    ivProjectImage.setImageResource(0)
                    ivProjectImage.setBackgroundResource(R.drawable.ic_luutru_chitiet)
                } else {
                    Glide.with(context)
                            .load(MISACommon.getLinkIcon(mProject?.icon ?: ""))
                            .error(R.drawable.ic_project_24)
                            .placeholder(R.drawable.ic_project_24)
                            .into(ivProjectImage)
                    // The circle background is tinted with the project colour. SRC mode replaces
                    // the drawable's pixels with that colour.
                    val iconBg = ContextCompat.getDrawable(context, R.drawable.bg_circle_project)
                    try {
                        iconBg?.setColorFilter(MISACommon.parseColor(mProject?.iconColor), PorterDuff.Mode.SRC)
                        ivProjectImage.background = iconBg
                    } catch (exx: Exception) {
                        ivProjectImage.background = iconBg
                        MISACommon.handleException(exx)
                    }
                    // The white filter draws the loaded icon over the coloured circle.
                    ivProjectImage.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
                }
                // Task
                rcvListTask.visibility = if (mProject != null && mProject.isExpand && mProject.tasks?.isEmpty() != true) View.VISIBLE else View.GONE
                vLineDepartment.visibility = if (mProject != null && mProject.isExpand) View.VISIBLE else View.GONE

                // A fresh layout manager and adapter are made on every bind. A null task list
                // becomes an empty one.
                rcvListTask.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                rcvListTask.adapter = AssignListTaskToMeAdapter(context, mProject?.tasks ?: arrayListOf(),
                    { task, type -> consumer(task, type) })
                rcvListTask.adapter?.notifyDataSetChanged()
                // The toggle writes to the model, not just the views, so the next bind restores
                // the same state. Expanding by a tap shows the list even when tasks is empty.
                setOnClickListener {
                    if (mProject != null && mProject.isExpand) {
                        mProject.isExpand = false
                        rcvListTask.visibility = View.GONE
                        vLineDepartment.visibility = View.GONE
                    } else {
                        // With a null project nothing is stored, but the views are still shown.
                        mProject?.isExpand = true
                        rcvListTask.visibility = View.VISIBLE
                        vLineDepartment.visibility = View.VISIBLE
                    }
                    ivCollapse.setImageResource(if (mProject != null && mProject.isExpand) R.drawable.ic_nav_up else R.drawable.ic_nav_down)
                }
                ivCollapse.setImageResource(if (mProject != null && mProject.isExpand) R.drawable.ic_nav_up else R.drawable.ic_nav_down)
            }
        } catch (ex: Exception) {
            // A failure stops binding partway, so the row can keep values from its previous item.
            MISACommon.handleException(ex)
        }
    }

    override fun getItemCount(): Int {
        return mListProject.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
