/*
 * Shows a bottom sheet with one row per EnumTaskFilterByState value, returns the tapped row's
 * state key to the caller's callback, and then closes. initView builds the row list, creates the
 * adapter and then reads the cached state from AppPreferences to mark a row. The cached state
 * starts at 1 and the adapter's selection index starts at 0, so the cached value is reduced by
 * one. Tapping a row does not write the cache here; the callback only receives the key.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.filters.taskstatefilter

import android.annotation.SuppressLint
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseBottomSheetDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.EnumTaskFilterByState
import vn.com.cyretro.tms.entity.tasks.TaskStateFilterObject
import vn.com.cyretro.tms.utils.AppPreferences

class BottomSheetTaskFilterWithState : BaseBottomSheetDialogFragment() {
    // consumer
    private var mConsumer: ((Int?) -> Unit)? = null

    // task state filter
    private var mListFilterState: ArrayList<TaskStateFilterObject> = arrayListOf()

    // current task state
    private var mTaskState = 1

    // adapter
    private var mAdapter: TaskFilterByStateAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.bottom_sheet_task_filter_with_state
    }

    /**
     * lấy cache filter by status
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun getCacheTaskFilter() {
        try {
            // Matching is by position, not by stateKey: a cached 3 becomes index 2 and marks the
            // third row, whatever key that row holds.
            mTaskState = AppPreferences.getInt(CACHE_FILTER_BY_TASK_STATE, 1)
            // Needs the adapter to exist already; if it did not, the safe calls would skip and no
            // row would be marked. This is why initView calls initRecycleView first.
            mAdapter?.mIsSelected = mTaskState - 1
            mAdapter?.notifyDataSetChanged()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * init data task state
     */
    private fun initData() {
        try {
            // Rows follow the enum's declaration order. Each label is resolved with getString,
            // which needs the fragment attached to a context.
            EnumTaskFilterByState.values().forEach {
                val mFilterObject = TaskStateFilterObject(
                    getString(it.stateName),
                    it.stateKey
                )
                mListFilterState.add(mFilterObject)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * init event
     */
    private fun initEvents() {
        try {
            requireView().findViewById<AppCompatImageView>(R.id.ivTaskStateClose).setOnClickListener {
                MISACommon.disableView(it)
                dismissAllowingStateLoss()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * init task state adapter
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun initRecycleView() {
        try {
            requireView().findViewById<RecyclerView>(R.id.rcvTaskStateData).layoutManager = LinearLayoutManager(
                context,
                RecyclerView.VERTICAL, false
            )
            // The adapter gets the same list object, so rows added to mListFilterState show after
            // a notify. A row tap forwards its key and then dismisses the sheet.
            mAdapter = TaskFilterByStateAdapter(
                mActivity,
                mListFilterState
            ) {
                mConsumer?.invoke(it)
                dismissAllowingStateLoss()
            }
            requireView().findViewById<RecyclerView>(R.id.rcvTaskStateData).adapter = mAdapter
            mAdapter?.notifyDataSetChanged()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Order matters: data, then adapter, then the cached selection (which uses the adapter), then
     * the close button.
     */
    override fun initView(rootView: View) {
        try {
            initData()
            initRecycleView()
            getCacheTaskFilter()
            initEvents()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    companion object {
        const val CACHE_FILTER_BY_TASK_STATE = "CACHE_FILTER_BY_TASK_STATE"

        /**
         * The callback receives the tapped row's stateKey.
         */
        fun newInstance(consumer: (Int?) -> Unit): BottomSheetTaskFilterWithState {
            val instance = BottomSheetTaskFilterWithState()
            instance.mConsumer = consumer
            return instance
        }
    }
}
