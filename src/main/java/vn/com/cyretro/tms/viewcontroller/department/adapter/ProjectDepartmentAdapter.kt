/*
 * Binds a list of Project entries into cards that show each project's icon, name, date span and
 * finished and unfinished task counts with a completion percentage. onCreateViewHolder inflates
 * the card layout. onBindViewHolder gives the holder the project at that position along with the
 * adapter's whole list, calls binData, and attaches a click that passes the project to consumer.
 * The holder looks up its views in findViewByID and reuses those fields on every bind. Exceptions
 * from view lookup, binding or date handling go to MISACommon.handleException rather than
 * propagating.
 */
package vn.com.cyretro.tms.viewcontroller.department.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide

import java.util.ArrayList
import java.util.Date

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseListAdapter
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.utils.DateTimeUtil

/**
 * consumer may be null, in which case tapping a card does nothing.
 */
class ProjectDepartmentAdapter(context: Context, var consumer: ((Project) -> Unit)? = null) :
    BaseListAdapter<Project, ProjectDepartmentAdapter.ProjectDepartmentViewHolder>(context) {
    var progress: Int? = null

    class ProjectDepartmentViewHolder(itemView: View) :
        BaseViewHolder<Project>(itemView) {
        lateinit var tvHeader: TextView
        lateinit var tvTime: TextView
        lateinit var tvDone: TextView
        lateinit var imgNodata: ImageView
        lateinit var tvNodata: TextView
        lateinit var lnTaskcount: LinearLayout
        lateinit var lnTaskProgress: LinearLayout
        lateinit var tvNotDone: TextView
        lateinit var tvCenterTotal: TextView
        lateinit var tvCenterPercent: TextView
        lateinit var progressFinish: ProgressBar
        lateinit var ivIcon: AppCompatImageView
        /**
         * onBindViewHolder replaces this with the adapter's whole project list on each bind;
         * within the shown code only getLastestEndate reads it.
         */
        var mData: List<Project> = ArrayList()

        /**
         * Each lookup is cast to its widget type. A missing id or a wrong type is caught here,
         * which leaves the later lateinit fields unset. Touching those fields in binData then
         * throws, and binData's own catch reports it.
         */
        override fun findViewByID(itemView: View) {
            try {
                tvHeader =
                    itemView.findViewById(R.id.tvHeader) as TextView
                tvTime =
                    itemView.findViewById(R.id.tvTime) as TextView
                tvDone =
                    itemView.findViewById(R.id.tvDone) as TextView
                tvNotDone =
                    itemView.findViewById(R.id.tvNotDone) as TextView
                tvCenterTotal =
                    itemView.findViewById(R.id.tvCenterTotal) as TextView
                tvCenterPercent =
                    itemView.findViewById(R.id.tvCenterPercent) as TextView
                progressFinish =
                    itemView.findViewById(R.id.progressFinish) as ProgressBar
                ivIcon =
                    itemView.findViewById(R.id.ivIcon) as AppCompatImageView
                imgNodata =
                    itemView.findViewById(R.id.imgNodata) as ImageView
                lnTaskcount =
                    itemView.findViewById(R.id.lnTaskcount) as LinearLayout
                lnTaskProgress =
                    itemView.findViewById(R.id.lnTaskProgress) as LinearLayout
                tvNodata =
                    itemView.findViewById(R.id.tvNodata) as TextView
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }

        /**
         * Parses both strings as yyyy-MM-dd. It returns the later date, or the only non-null one,
         * or null when both are null.
         */
        private fun getDayAfter(date1: String?, date2: String?): Date? {
            val d1 =
                if (date1 != null) DateTimeUtil.convertStringToDate(
                    date1,
                    loadFormat = "yyyy-MM-dd"
                ) else null
            val d2 =
                if (date2 != null) DateTimeUtil.convertStringToDate(
                    date2,
                    loadFormat = "yyyy-MM-dd"
                ) else null
            var d3: Date? = null
            if (d1 != null || d2 != null) if (d1 == null && d2 != null) {
                d3 = d2
            } else {
                d3 = if (d2 == null && d1 != null) {
                    d1
                } else {
                    // This branch is reached only when both dates are non-null. after is strict,
                    // so equal dates return d2.
                    if (d1!!.after(d2)) d1 else d2
                }
            }
            return d3
        }

        /**
         * Folds over mData to keep the latest endDate. At each step the running result is
         * formatted back to a yyyy-MM-dd string and compared with the item's endDate through
         * getDayAfter. An empty list returns null.
         */
        fun getLastestEndate(): Date? {
            var d1: Date? = null
            try {
                if (mData.size > 0) {
                    for (item in mData) {
                        val day1 =
                            DateTimeUtil.convertDateToString(
                                date = d1,
                                toFormat = "yyyy-MM-dd"
                            )
                        d1 = getDayAfter(
                            day1,
                            item.endDate
                        )
                    }
                }
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
            return d1
        }

        override fun binData(entity: Project, position: Int) {
            try {
                val drawable =
                    ContextCompat.getDrawable(context, R.drawable.circle_red)
                // iconColor takes precedence over projectIconColor, and with neither set the
                // drawable keeps its own colour. Color.parseColor throws on an unparsable string,
                // and the catch below then skips the rest of this bind.
                val color = entity.iconColor
                val projectColor = entity.projectIconColor
                if (color != null) {
                    drawable?.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP)
                } else if (projectColor != null) {
                    drawable?.setColorFilter(
                        Color.parseColor(projectColor),
                        PorterDuff.Mode.SRC_ATOP
                    )
                }
                ivIcon.background = drawable
                // The item's own icon wins over projectIcon. If both are null, Glide is given a
                // null model.
                if (entity.icon == null) {
                    Glide.with(context).load(entity.projectIcon?.let { MISACommon.getLinkIcon(it) })
                        .into(ivIcon)
                } else {
                    Glide.with(context).load(entity.icon?.let { MISACommon.getLinkIcon(it) })
                        .into(ivIcon)
                }
                // Tints the loaded image white so it stands out against the coloured background.
                ivIcon.setColorFilter(ContextCompat.getColor(context, R.color.white))
                tvHeader.text = entity.projectName

                //Time
                var dateAfter = ""
                val startDate =
                    if (entity.startDate != null) DateTimeUtil.convertDateTime(
                        dateString = entity.startDate!!,
                        format = "dd/MM/yyyy"
                    ) else ""
                if (entity.endDate != null) {
                    dateAfter =
                        DateTimeUtil.convertDateTime(
                            dateString = entity.endDate!!,
                            format = "dd/MM/yyyy"
                        )
                }
                // There are three outcomes. With neither date set, the not-set text is shown. With
                // only a start date, the start label is followed by that date. With any end date,
                // the text is start, " - ", end, and the start part may be empty.
                if (startDate.isEmpty() && dateAfter.isEmpty()) {
                    tvTime.text = context.getString(R.string.project_time_not_set)
                } else {
                    if (startDate.isNotEmpty() && dateAfter.isEmpty()) {
                        tvTime.text =
                            StringBuilder().append(context.getString(R.string.start_date))
                                .append(": ").append(startDate)
                    } else {
                        tvTime.text = StringBuilder().append(startDate).append(" - ").append(
                            dateAfter
                        )
                    }
                }

                //Complete
                val unfinish = if (entity.unFinish != null) entity.unFinish else 0
                // Missing counts are treated as zero for the total and the percentage below.
                val finish = if (entity.finish != null) entity.finish else 0

                // Set TVDone, Tv_not_done
                if (entity.finish == null) {
                    tvDone.text = "0"
                } else {
                    tvDone.text = entity.finish.toString()
                }
                if (entity.unFinish == null) {
                    tvNotDone.text = "0"
                } else {
                    tvNotDone.text = entity.unFinish.toString()
                }
                tvCenterTotal.text =
                    String.format("%s %s", (finish!! + unfinish!!).toString(), context.getString(R.string.tab_task))
                // The percentage is an integer and is truncated: finish 2 and unfinish 1 give
                // 2/3*100 = 66.6, shown as 66. The finish > 0 check also keeps the division away
                // from a zero total.
                val percent =
                    if (finish > 0) (finish.toDouble() / (finish + unfinish) * 100).toInt() else 0
                tvCenterPercent.text = percent.toString() + "%"
                progressFinish.progress = percent
                // With no tasks at all, the counts and progress are hidden and the no-data image
                // and text are shown. Both branches set every one of these views, so a recycled
                // holder does not keep the previous item's visibility.
                if (finish + unfinish == 0) {
                    imgNodata.visibility = View.VISIBLE
                    progressFinish.visibility = View.GONE
                    lnTaskcount.visibility = View.GONE
                    lnTaskProgress.visibility = View.GONE
                    tvNodata.visibility = View.VISIBLE
                } else {
                    imgNodata.visibility = View.GONE
                    progressFinish.visibility = View.VISIBLE
                    lnTaskcount.visibility = View.VISIBLE
                    lnTaskProgress.visibility = View.VISIBLE
                    tvNodata.visibility = View.GONE
                }
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }
    }

    override fun onBindViewHolder(holder: ProjectDepartmentViewHolder, position: Int) {
        try {
            val project = mData[position]
            // Hands the holder the full list before binding, since getLastestEndate reads from it.
            holder.mData = mData
            holder.binData(project, position)
            // The lambda captures the project bound at this position, and nothing is invoked when
            // consumer is null.
            holder.itemView.onClick {
                consumer?.invoke(project)
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Inflates with attachToRoot false so the parent's layout params apply, while the list
     * attaches the view itself.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ProjectDepartmentViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_project_department, viewGroup, false)
        return ProjectDepartmentViewHolder(view)
    }

    override fun getFilter(): Filter {
        return TODO("not implemented")
    }
}
