/*
 * Binds the overview row that shows today's tasks. At construction it finds the row's views,
 * caches the logged-in user and sets the tap action. On each bind it creates a fresh
 * ListTaskTodayAdapter and hides the section when there is no task list. Otherwise it passes the
 * list to setShowData, which trims it to three items unless objShowAll.isShowAll is set. The
 * toggle text is visible only for lists longer than three, and tapping it opens
 * AllListTaskToDayFragment in AloneFragmentActivity; exceptions at each step go to
 * MISACommon.handleException.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.adapter

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.overview.OverviewItemEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.viewcontroller.main.overview.alltasktoday.AllListTaskToDayFragment

class OverviewTodayTaskViewHolder(
    itemView: View,
    context: Context,
    private val fragmentManager: FragmentManager?,
    private val listener: ListTaskTodayAdapter.ItemListener,
    var objShowAll: ObjectShowAll,
    var userInfo: User?
) :
    OverviewViewHolder(itemView) {
    /**
     * Declared before the init block, so it is already assigned when findViewByID builds the
     * layout manager and click listener from it.
     */
    var mContext = context
    lateinit var rcvData: RecyclerView
    lateinit var lnData: LinearLayout
    private lateinit var tvViewAllOrCollapse: TextView

    /**
     * Replaced on every binData call, so setShowData can only run after binData has assigned it.
     */
    lateinit var adapter: ListTaskTodayAdapter

    init {
        findViewByID(itemView)
    }

    /**
     * Shows the first three tasks while collapsed, otherwise the whole list.
     */
    private fun setShowData(taskTodayData: ArrayList<TaskDetailEntity>) {
        try {
            if (userInfo?.quotations?.quotationsText.isNullOrEmpty()) {
                // Example: with five tasks and isShowAll false, items 0 to 2 go to the adapter and
                // the label reads view all. With three tasks, or with isShowAll true, every item
                // goes and it reads collapse.
                if (!objShowAll.isShowAll && taskTodayData.size > 3) {
                    tvViewAllOrCollapse.text =
                        mContext.getString(R.string.overview_view_all)
                    val list: ArrayList<TaskDetailEntity> =
                        ArrayList()
                    for (i in 0..2) {
                        list.add(taskTodayData[i])
                    }
                    adapter.setNewData(list)
                } else {
                    adapter.setNewData(taskTodayData)
                    tvViewAllOrCollapse.text =
                        mContext.getString(R.string.overview_collapse)
                }
            } else {
                if (!objShowAll.isShowAll && taskTodayData.size > 3) {
                    tvViewAllOrCollapse.text =
                        mContext.getString(R.string.overview_view_all)
                    val list: ArrayList<TaskDetailEntity> =
                        ArrayList()
                    for (i in 0..2) {
                        list.add(taskTodayData[i])
                    }
                    adapter.setNewData(list)
                } else {
                    adapter.setNewData(taskTodayData)
                    tvViewAllOrCollapse.text =
                        mContext.getString(R.string.overview_collapse)
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Show View
     */
    override fun binData(entity: OverviewItemEntity, position: Int) {
        try {
            // A new adapter per bind means a recycled holder never shows rows left over from a
            // previous entity.
            adapter = ListTaskTodayAdapter(
                mContext,
                fragmentManager,
                listener
            )
            rcvData.adapter = adapter
            val taskTodayData = entity.taskTodayData
            // With no task list the whole section is hidden and the new adapter stays empty.
            if (taskTodayData == null) {
                lnData.visibility = View.GONE
            } else {
                lnData.visibility = View.VISIBLE
                if (userInfo?.quotations?.quotationsText.isNullOrEmpty()) {
                    // The toggle matters only when trimming can happen, so lists of zero to three
                    // tasks hide it.
                    if (taskTodayData.size > 3) {
                        tvViewAllOrCollapse.visibility = View.VISIBLE
                    } else {
                        tvViewAllOrCollapse.visibility = View.GONE
                    }
                } else {
                    if (taskTodayData.size > 3) {
                        tvViewAllOrCollapse.visibility = View.VISIBLE
                    } else {
                        tvViewAllOrCollapse.visibility = View.GONE
                    }
                }
                setShowData(taskTodayData)
            }
            // The bound entity is kept on the toggle view even when its task list is null.
            tvViewAllOrCollapse.tag = entity
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }


    /**
     * Find View By Id
     */
    override fun findViewByID(itemView: View) {
        try {
            // This runs from init, so it replaces the userInfo passed to the constructor with the
            // cached user.
            userInfo = MISACommon.getCacheUser()

            lnData = itemView.findViewById(R.id.lnData)
            rcvData = itemView.findViewById(R.id.rcvData)
            tvViewAllOrCollapse = itemView.findViewById(R.id.tvViewAllOrCollapse)
            rcvData.layoutManager = LinearLayoutManager(mContext)

            // The tap opens the full list screen; it neither flips objShowAll nor rebinds this
            // row.
            tvViewAllOrCollapse.setOnClickListener {
                AloneFragmentActivity.with(mContext)
                    .start(AllListTaskToDayFragment::class.java)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
}
