/*
 * Binds one Project row in a MultiType list: its name, an icon styled by archive state and project
 * color, a "more" link, and a nested list of the project's tasks. The tasks go into a new
 * ListTaskTodayAdapter on each bind. In summary mode (isDetail false) only the first three are
 * shown; detail mode shows them all. Tapping "more" hands the project to consumer and then
 * increments its pageIndex, so consumer sees the value from before the increment. An exception
 * anywhere in binding is logged, and the row keeps whatever was bound before the failure.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.sumtasktoday.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.drakeet.multitype.ItemViewBinder
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.viewcontroller.main.overview.adapter.ListTaskTodayAdapter

/**
 * parentFragmentManager and listener are passed unchanged to each nested ListTaskTodayAdapter.
 * isDetail is mutable and is read at every bind.
 */
class ProjectSumTaskViewHolder constructor(val parentFragmentManager: FragmentManager,var isDetail: Boolean = false, val listener: ListTaskTodayAdapter.ItemListener,
var consumer: ((Project) -> Unit)): ItemViewBinder<Project, ProjectSumTaskViewHolder.Holder>(){

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: Holder, item: Project) {
        try {
            holder.itemView.findViewById<TextView>(R.id.tvName).text = item.getProjectName() ?: ""
            holder.itemView.findViewById<TextView>(R.id.tvName)
                .setTextColor(
                    ContextCompat.getColor(
                        holder.itemView.context,
                        R.color.textBlack
                    )
                )
            val background =
                ContextCompat.getDrawable(holder.itemView.context, R.drawable.circle_red)
            // A color string that Color.parseColor cannot read throws here. It is logged, the
            // circle keeps its default color and the rest of this row is still bound.
            if (item.getProjectIconColor() != null && background != null) {
                try {
                    background.setColorFilter(
                        Color.parseColor(item.getProjectIconColor()),
                        PorterDuff.Mode.SRC_ATOP
                    )
                } catch (e: Exception) {
                    MISACommon.handleException(e)
                }
            }
            // An archived project gets the fixed archive image on a gray circle, and its color and
            // icon are ignored. Otherwise its own icon is loaded over the tinted circle.
            if (item.isProjectArchive()) {
                Glide.with(holder.itemView.context).load(R.drawable.ic_luutru_danhsach)
                    .into(holder.itemView.findViewById<AppCompatImageView>(R.id.ivIcon))
                holder.itemView.findViewById<AppCompatImageView>(R.id.ivIcon)
                    .setBackground(
                        ContextCompat.getDrawable(
                            holder.itemView.context,
                            R.drawable.circle_gray
                        )
                    )
            } else {
                // When getProjectIcon is null, Glide gets a null model. It then shows the
                // placeholder, because no fallback or error drawable is set.
                Glide.with(holder.itemView.context)
                    .load(item.getProjectIcon()?.let ProjectIcon@{
                        MISACommon.getLinkIcon(
                            it
                        )
                    })
                    .placeholder(R.drawable.ic_project_24)
                    .into(holder.itemView.findViewById<AppCompatImageView>(R.id.ivIcon))
                holder.itemView.findViewById<AppCompatImageView>(R.id.ivIcon)
                    .setBackground(background)
            }
            // Applies a white tint in both branches, so the glyph is always white over the circle.
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivIcon).setColorFilter(
                ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.white
                )
            )
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivFavorite).gone()
            // Detail mode always hides the link. Summary mode shows it only when item.isMore() is
            // true.
            if (isDetail){
                holder.itemView.findViewById<AppCompatTextView>(R.id.tvMore).gone()
            } else {
                holder.itemView.findViewById<AppCompatTextView>(R.id.tvMore).visibility = if (item.isMore()) View.VISIBLE else View.GONE
            }
            // The listener is attached even when the link is hidden. consumer runs before
            // pageIndex is incremented.
            holder.itemView.findViewById<AppCompatTextView>(R.id.tvMore).onClick {
                consumer.invoke(item)
                item.pageIndex++
            }
            val tasks = ArrayList<TaskDetailEntity>()
            // Keep only the non-null tasks of the project
            item.getTasks()?.filterNotNullTo(tasks)
            // A new layout manager and adapter are created on every bind. This way a recycled row
            // never shows the tasks of the project it showed before.
            holder.itemView.findViewById<RecyclerView>(R.id.rvTask).apply {
                layoutManager = LinearLayoutManager(context)
                val adapter = ListTaskTodayAdapter(context, parentFragmentManager, listener)
                // take(3) keeps at most the first three tasks. For example, five tasks show three
                // in summary and all five in detail, while two tasks show two in both modes.
                adapter.setNewData(if (!isDetail) tasks.take(3) else tasks)
                this.adapter = adapter
            }
        }catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        return Holder(inflater.inflate(R.layout.item_sum_task_to_day, parent, false))
    }

    class Holder (itemView: View): RecyclerView.ViewHolder(itemView)
}
