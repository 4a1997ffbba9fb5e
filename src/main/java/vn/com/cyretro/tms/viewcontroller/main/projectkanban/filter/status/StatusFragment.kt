/*
 * Shows a list of statuses to filter by, marks the entry that matches the current status, and
 * hands the user's choice back to the caller. newInstance sets the status, the callback and
 * isStatusActive before the fragment is shown. initView then sets the title and builds the list,
 * taking task statuses or general statuses from the presenter depending on isStatusActive. Tapping
 * an item stores its value and index, reports them through CallBackStatus and pops the back stack.
 * The close icon calls cancelFilterStatus and pops the back stack as well.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.filter.status

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.OnClick

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.kanban.DueDateEntity
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.filter.duedate.adapter.DueDateAdapter

class StatusFragment : BaseFragment<StatusPresenter>() {
    /**
     * Set only through newInstance. If it is read before being set, the access throws, and the try
     * blocks pass that exception to handleException.
     */
    lateinit var callBackStatus: CallBackStatus
    lateinit var status: String
    /**
     * Index of the last tapped item. It stays 0 until the user taps an item.
     */
    var position = 0
    var isStatusActive = false

    companion object {
        fun newInstance(
            status: String,
            isStatusActive: Boolean,
            callBackStatus: CallBackStatus
        ): StatusFragment {
            val fragment = StatusFragment()
            fragment.status = status
            fragment.callBackStatus = callBackStatus
            fragment.isStatusActive = isStatusActive
            return fragment
        }
    }

    private fun initRecyclerStatus() {
        try {
            val rcvData = view!!.findViewById<RecyclerView>(R.id.rcvData)
            rcvData.layoutManager = LinearLayoutManager(context)
            rcvData.setHasFixedSize(true)
            val adapter = DueDateAdapter(context!!)
            // The due-date adapter is reused for this list, and these two flags tell it the list
            // holds statuses and which status set was loaded.
            adapter.isDueDateAdapter = false
            adapter.isStatusActive = isStatusActive
            val list: List<DueDateEntity> =
                if (isStatusActive) mPresenter.getTaskStatus() else mPresenter.getStatus()
            // Selection is by exact text match on dueDate. For example, a status of "Done" marks
            // only the "Done" entry. If no entry matches, nothing is marked; if several match, all
            // of them are marked.
            for (i in list) {
                i.isSelect = i.dueDate.contentEquals(status)
            }
            adapter.setData(list)
            adapter.onClickItem = object : DueDateAdapter.OnClickItem {
                override fun onClickItem(entity: DueDateEntity, position: Int) {
                    // The fields are updated before the callback, so the callback receives the
                    // tapped value rather than the initial one.
                    this@StatusFragment.status = entity.dueDate
                    this@StatusFragment.position = position
                    callBackStatus.callBackStatus(status, position)
                    // Closes the filter after reporting the choice. Nothing is popped when
                    // fragmentManager is null.
                    fragmentManager?.popBackStack()
                }
            }
            rcvData.adapter = adapter
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    interface CallBackStatus {
        fun callBackStatus(
            status: String,
            position: Int
        )

        /**
         * The body is empty by default, so implementers override it only if they need to react
         * when the filter is closed without a choice.
         */
        fun cancelFilterStatus() {
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.item_recyclerview
    }

    override fun getPresenter(): StatusPresenter {
        return StatusPresenter()
    }

    @SuppressLint("UseRequireInsteadOfGet")
    override fun initView(view: View) {
        try {
            this.view!!.findViewById<TextView>(R.id.tvTitleFilter).text = resources.getString(R.string.status)
            initRecyclerStatus()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    @OnClick(R.id.ivClose)
    fun onClickBack(view: View) {
        MISACommon.disableView(view)
        try {
            callBackStatus.cancelFilterStatus()
            fragmentManager?.popBackStack()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
}
