/*
 * Feeds a list of overview entities into a RecyclerView and picks a view holder for each item from
 * the entity's type field. onCreateViewHolder maps that type to a layout and a holder class.
 * onBindViewHolder then passes each entity and its position to the holder's binData. Every
 * today-task holder receives the same objShowAll instance, so they all share one show-all flag.
 * userInfo, by contrast, is read at the moment each holder is created.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import androidx.fragment.app.FragmentManager
import java.util.Calendar
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseListAdapter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.EnumScreenType
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.overview.OverviewItemEntity
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.utils.TimeFilterEnum
import vn.com.cyretro.tms.viewcontroller.main.report.ListTaskInReportActivity

class OverviewAdapter(
    context: Context,
    private val fragmentManager: FragmentManager?,
    private val listener: ListTaskTodayAdapter.ItemListener,
    private val quotationListener: QuotaionListener,
    var mConsumer: ((taskType: Int?, projectName: String?, totalTask: Int?) -> Unit)? = null
) : BaseListAdapter<OverviewItemEntity, OverviewViewHolder>(context) {
    /**
     * Today-task holders capture this value when they are created, so set it before holders are
     * first made. Assigning a different User later does not reach holders that already exist.
     */
    var userInfo: User? = null
    /**
     * Both dates are assigned only inside the report-by-organization click callback. Reading
     * either one before that assignment throws UninitializedPropertyAccessException.
     */
    lateinit var startDateTime: Calendar
    lateinit var endDateTime: Calendar
    /**
     * This single instance is handed to every today-task holder, so a flag change made through one
     * holder is visible to all of them.
     */
    var objShowAll:ObjectShowAll = ObjectShowAll()
    override fun getFilter(): Filter {
        TODO("not implemented")
    }

    override fun onBindViewHolder(holder: OverviewViewHolder, position: Int) {
        try {
            // Binding errors are caught here and passed to handleException, so they do not
            // propagate out of onBindViewHolder.
            holder.binData(mData[position], position)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    override fun getItemViewType(position: Int): Int {
        // The entity's type becomes the viewType that onCreateViewHolder switches on. For example,
        // an item with type 4 gets the count-today layout.
        return getItem(position).type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OverviewViewHolder {
        // View types of the overview items
        return when (viewType) {
            1 -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_overview_task_today, parent, false)
                OverviewTodayTaskViewHolder(view, context, fragmentManager, listener,objShowAll,userInfo)
            }
            0 -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_overview_quotation, parent, false)
                OverviewQuotationViewHolder(view, context, quotationListener)
            }
            4 -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_overview_count_task_today, parent, false)
                OverviewCountTodayViewHolder(view, listener)
            }
            3 -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_report_by_organization_overview, parent, false)
                // Tapping a report row opens ListTaskInReportActivity for the chosen project and
                // task selection over the last seven days. The callback's third argument is
                // ignored.
                OverviewReportByOrganizationHolder(view, context) { projectId: Int?, taskSelected: Int?, _: String? ->
                    val string = context.getString(R.string.last_7_days)
                    // The callback writes the LAST_7_DAYS range into the shared date fields, and
                    // the extras below read the values it stored.
                    DateTimeUtil.getTimeFilterByEnum(TimeFilterEnum.LAST_7_DAYS) { dateFrom, dateTo ->
                        startDateTime = dateFrom
                        endDateTime = dateTo
                    }
                    val intent = Intent(context, ListTaskInReportActivity::class.java)
                    intent.putExtra("INTENT_SCREEN_TYPE",EnumScreenType.ScreenReportTaskGroupByTenant.getScreenType(),)
                    intent.putExtra("PROJECT_ID", projectId)
                    // Both bounds are sent as strings in the same pattern, with milliseconds and a
                    // zone offset.
                    intent.putExtra("FROM_DATE", DateTimeUtil.convertServerTime(startDateTime.time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"))
                    intent.putExtra("TO_DATE", DateTimeUtil.convertServerTime(endDateTime.time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"))
                    intent.putExtra("TASK_SELECTED", taskSelected)
                    // The screen title is the localized last-7-days string fetched at the top of
                    // this callback.
                    intent.putExtra("TITLE_TASK_BY_DATE", string)
                    context.startActivity(intent)
                }
            }
            5 -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_dashboard_overview_employee, parent, false)
                OverviewTaskEmployeeViewHolder(view, listener)
            }
            else -> {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.item_overview_task_today, parent, false)
                OverviewTodayTaskViewHolder(view, context, fragmentManager, listener,objShowAll,userInfo)
            }
        }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    interface QuotaionListener {
        fun onClickShare()
    }
}
