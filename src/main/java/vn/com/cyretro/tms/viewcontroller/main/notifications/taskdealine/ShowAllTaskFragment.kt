/*
 * Shows a vertical list of TaskEntity items under a heading that holds a formatted date. The list
 * reaches the fragment as a JSON string in its arguments. newBundle serializes the list with Gson
 * and stores it with the date under two keys. In initView, getDataBundle parses both values back
 * and sets the heading, and initRecycleView then hands the parsed list to
 * ShowAllTaskRemindAdapter. A tapped item goes to TaskBusiness.navigateToTaskDetail, and the back
 * icon finishes the host activity. Each step catches its own exceptions and passes them to
 * MISACommon.handleException, so a failure in one step does not stop the next.
 */
package vn.com.cyretro.tms.viewcontroller.main.notifications.taskdealine

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.notification.TaskEntity
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.viewcontroller.main.notifications.adapters.ShowAllTaskRemindAdapter

class ShowAllTaskFragment : BaseFragment<ShowAllTaskPresenter>(), IShowAllTask.IShowAllTaskView {
    private var adapter: ShowAllTaskRemindAdapter? = null
    /**
     * Stays null until getDataBundle runs, and stays null if the fragment has no arguments.
     */
    private var mListTaskRemind: java.util.ArrayList<TaskEntity>? = null

    override fun initView(view: View) {
        try {
            // Must run before initRecycleView, which reads mListTaskRemind. In the other order the
            // adapter would receive null.
            getDataBundle()
            initRecycleView()
            requireView().findViewById<AppCompatImageView>(R.id.ivBackTaskRemind).setOnClickListener {
                MISACommon.disableView(it)
                mActivity.finish()
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_show_all_task_remind_deadline
    }

    override fun getPresenter(): ShowAllTaskPresenter {
        return ShowAllTaskPresenter(this, CompositeDisposable())
    }

    private fun getDataBundle() {
        try {
            val bundle = arguments
            if (bundle != null) {
                val json = bundle.getString(EXTRA_LIST_TASK_REMIND) ?: ""
                // The anonymous TypeToken subclass keeps the generic ArrayList<TaskEntity> type at
                // runtime, which erasure would otherwise drop.
                val type = object : TypeToken<ArrayList<TaskEntity>>() {}.type
                mListTaskRemind = MISACommon.convertJsonToList(json, type)
                val timeDeadline = bundle.getString(EXTRA_TIME_DEADLINE)
                // The heading is the R.string.day text, a space, and then the deadline reformatted
                // to dd/MM/yyyy. A missing deadline is passed on as an empty string.
                requireView().findViewById<TextView>(R.id.tvTimeTaskRemind).text =
                    StringBuilder("").append(getString(R.string.day))
                        .append(" ")
                        .append(
                            DateTimeUtil.convertDateTime(
                                timeDeadline ?: "", "dd/MM/yyyy"
                            )
                        )
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    private fun initRecycleView() {
        try {
            val layoutManager = LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.rcvListTaskRemindDeadline)
                .layoutManager = layoutManager
            adapter = ShowAllTaskRemindAdapter(mActivity) {
                // The trailing lambda is empty, so this fragment adds no follow-up action of its
                // own.
                TaskBusiness.navigateToTaskDetail(mActivity, it) { }
            }
            requireView().findViewById<RecyclerView>(R.id.rcvListTaskRemindDeadline).adapter =
                adapter
            adapter?.setNewData(mListTaskRemind)
            adapter?.notifyDataSetChanged()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }


    companion object {
        /**
         * These keys are shared by newBundle and getDataBundle and must stay identical, or the
         * list and date will be read back as absent.
         */
        private const val EXTRA_LIST_TASK_REMIND = "EXTRA_LIST_TASK_REMIND"
        private const val EXTRA_TIME_DEADLINE = "EXTRA_TIME_DEADLINE"

        /**
         * The caller sets the returned Bundle as the fragment's arguments before the fragment is
         * shown, because initView reads them.
         */
        fun newBundle(
            listTaskRemind: java.util.ArrayList<TaskEntity>?,
            timeDeadline: String?
        ): Bundle {
            val bundle = Bundle()
            bundle.putString(
                EXTRA_LIST_TASK_REMIND,
                Gson().toJson(listTaskRemind, object : TypeToken<ArrayList<TaskEntity>>() {}.type)
            )
            bundle.putString(EXTRA_TIME_DEADLINE, timeDeadline)
            return bundle
        }
    }
}
