/*
 * Binds one overview card that summarises tasks per employee. The card's report kind in
 * eTaskEmployee sets the legend colours, the legend labels and the title. The entity's
 * reportEmployee list fills a nested RecyclerView through a MultiTypeAdapter that uses
 * TaskEmployeeDelegate, showing at most five rows. Row clicks and taps on the settings icon, title
 * and view-more link all go to the shared ItemListener. Any exception thrown while binding goes to
 * MISACommon.handleException, and the rest of the bind is skipped.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.adapter

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.MultiTypeAdapter

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.EReportEmployeeOverview
import vn.com.cyretro.tms.entity.overview.OverviewItemEntity
import vn.com.cyretro.tms.entity.overview.reportemployee.ReportEmployeeEntity
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.visible

/**
 * Holds no view fields of its own; every view is looked up from itemView on each bind.
 */
class OverviewTaskEmployeeViewHolder(itemView: View,private val listener:ListTaskTodayAdapter.ItemListener): OverviewViewHolder(itemView) {
    /**
     * Empty because binData calls findViewById for every view it touches.
     */
    override fun findViewByID(itemView: View) {

    }

    override fun binData(entity: OverviewItemEntity, position: Int) {
        try {
            // Hidden first because holders are recycled and only TASK_DONE_BY_USER makes the third
            // legend row visible again below.
            itemView.findViewById<LinearLayout>(R.id.lnStatus3).gone()
            // The filter's title is a string resource id; if the filter or its title is null, the
            // text is set to null and the label shows nothing.
            itemView.findViewById<AppCompatTextView>(R.id.tvFilter).text = entity.filterReportEmployee?.title?.let { itemView.context.getString(it) }
            // Only these three report kinds set legend colours, labels and title; any other value
            // leaves those views as they are.
            when (entity.eTaskEmployee) {
                EReportEmployeeOverview.ALL_TASK_BY_USER -> {
                    itemView.findViewById<CardView>(R.id.cardStatus1).setCardBackgroundColor(Color.parseColor("#35b345"))
                    itemView.findViewById<CardView>(R.id.cardStatus2).setCardBackgroundColor(Color.parseColor("#8da3a6"))
                    itemView.findViewById<AppCompatTextView>(R.id.tvStatus1).text = itemView.context.getString(R.string.finish)
                    itemView.findViewById<AppCompatTextView>(R.id.tvStatus2).text = itemView.context.getString(R.string.unfinish)
                    itemView.findViewById<AppCompatTextView>(R.id.tvTitle).text = itemView.context.getString(R.string.report_done_an_not_done_by_user)
                }
                // The only kind with three legend entries, which is why lnStatus3 is made visible
                // here.
                EReportEmployeeOverview.TASK_DONE_BY_USER -> {
                    itemView.findViewById<CardView>(R.id.cardStatus1).setCardBackgroundColor(Color.parseColor("#36c5ab"))
                    itemView.findViewById<CardView>(R.id.cardStatus2).setCardBackgroundColor(Color.parseColor("#35b345"))
                    itemView.findViewById<CardView>(R.id.cardStatus3).setCardBackgroundColor(Color.parseColor("#a4cf30"))
                    itemView.findViewById<AppCompatTextView>(R.id.tvStatus1).text = itemView.context.getString(R.string.status_completed_before)
                    itemView.findViewById<AppCompatTextView>(R.id.tvStatus2).text = itemView.context.getString(R.string.piechart_desc_1)
                    itemView.findViewById<AppCompatTextView>(R.id.tvStatus3).text = itemView.context.getString(R.string.piechart_desc_2)
                    itemView.findViewById<LinearLayout>(R.id.lnStatus3).visible()
                    itemView.findViewById<AppCompatTextView>(R.id.tvTitle).text = itemView.context.getString(R.string.sum_done_task)
                }
                EReportEmployeeOverview.UN_DONE_TASK_BY_USER -> {
                    itemView.findViewById<CardView>(R.id.cardStatus1).setCardBackgroundColor(Color.parseColor("#8da3a6"))
                    itemView.findViewById<CardView>(R.id.cardStatus2).setCardBackgroundColor(Color.parseColor("#ff6566"))
                    itemView.findViewById<AppCompatTextView>(R.id.tvStatus1).text = itemView.context.getString(R.string.status_uncompleted)
                    itemView.findViewById<AppCompatTextView>(R.id.tvStatus2).text = itemView.context.getString(R.string.piechart_desc_5)
                    itemView.findViewById<AppCompatTextView>(R.id.tvTitle).text = itemView.context.getString(R.string.sum_un_done_task)
                }
                else -> {
                }
            }
            // The link shows only when there are more rows than the list displays: 7 rows show the
            // link and 5 rows hide it.
            itemView.findViewById<AppCompatTextView>(R.id.tvViewMore).visibility = if ((entity.reportEmployee?.size ?: 0) > 5) View.VISIBLE else View.GONE
            if (!entity.reportEmployee.isNullOrEmpty()) {
                itemView.findViewById<RecyclerView>(R.id.rvData).visibility = View.VISIBLE
                itemView.findViewById<RelativeLayout>(R.id.rlNoData).visibility = View.GONE
            } else {
                itemView.findViewById<RecyclerView>(R.id.rvData).visibility = View.GONE
                itemView.findViewById<RelativeLayout>(R.id.rlNoData).visibility = View.VISIBLE
                // An empty list also hides the third legend row, undoing the visible() call above
                // even for TASK_DONE_BY_USER.
                itemView.findViewById<LinearLayout>(R.id.lnStatus3).gone()
            }
            // A new adapter is built on every bind. A null eTaskEmployee makes the !! below throw,
            // so the list and click handlers are never set.
            val adapter = MultiTypeAdapter()
            adapter.register(
                ReportEmployeeEntity::class.java,
                TaskEmployeeDelegate(entity.eTaskEmployee!!,{ key, value ->
                    listener.onClickItemReportEmployee(key, value)
                })
            )
            itemView.findViewById<RecyclerView>(R.id.rvData).layoutManager = LinearLayoutManager(itemView.context)
            // Caps the nested list at five rows to match the view-more rule; a null list becomes
            // an empty one.
            adapter.items = entity.reportEmployee?.take(5) ?: arrayListOf()
            itemView.findViewById<RecyclerView>(R.id.rvData).adapter = adapter
            // Handlers are set again on each bind so they capture the entity currently shown, not
            // one from an earlier position.
            itemView.findViewById<AppCompatImageView>(R.id.ivSetting).onClick {
                listener.settingSumTaskEmployee(entity)
            }
            itemView.findViewById<AppCompatTextView>(R.id.tvTitle).onClick {
                // Passes the tapped title view itself rather than the entity.
                listener.onClickTypeTaskEmployee(it)
            }
            itemView.findViewById<AppCompatTextView>(R.id.tvViewMore).onClick {
                listener.clickMoreEmployee(entity)
            }
        }
        catch (e: Exception){
            // Catches any exception from the steps above, so a failed bind leaves the card partly
            // updated instead of crashing.
            MISACommon.handleException(e)
        }

    }
}
