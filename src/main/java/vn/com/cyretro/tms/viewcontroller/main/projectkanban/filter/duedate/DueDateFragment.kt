/*
 * Shows a list of due-date choices, marks the one that matches the current dueDate, and sends the
 * user's pick back through CallBackDueDate before popping itself off the back stack. The choices
 * come from the presenter's listDate and are drawn by DueDateAdapter in due-date mode. newInstance
 * must be used, because dueDate and callBackDueDate are lateinit and initView reads both. The
 * close button calls cancelFilterDueDate instead, and that method does nothing unless the caller
 * overrides it.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.filter.duedate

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

class DueDateFragment : BaseFragment<DueDatePresenter>() {

    interface CallBackDueDate {
        fun callBackDueDate(dueDate: String)
        fun cancelFilterDueDate() {}
    }

    var title: String? = null
    /**
     * Holds the value currently chosen. initView compares it with each entry to decide which entry
     * starts as selected.
     */
    lateinit var dueDate: String
    lateinit var callBackDueDate: CallBackDueDate

    @OnClick(R.id.ivClose)
    fun OnClickBack(view: View) {
        try {
            MISACommon.disableView(view)
            callBackDueDate.cancelFilterDueDate()
            fragmentManager?.popBackStack()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    companion object {
        fun newInstance(title: String?, dueDate: String, callBackDueDate: CallBackDueDate) = DueDateFragment().apply {
            this.title = title
            this.dueDate = dueDate
            this.callBackDueDate = callBackDueDate

        }
    }

    override fun initView(view: View) {
        try {
            // When the title is null, the header keeps the text set in the layout.
            title?.run {
                requireView().findViewById<TextView>(R.id.tvTitleFilter).text = this
            }

            requireView().findViewById<RecyclerView>(R.id.rcvData).layoutManager = LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.rcvData).setHasFixedSize(true)
            // These two flags make the adapter turn each entry's dueDate into text through
            // EDueDate.
            val dueDateAdapter = DueDateAdapter(context!!).apply {
                this.isStatusActive = false
                this.isDueDateAdapter = true
            }
            val listDate = mPresenter.listDate
            // Every entry is reset here, so only entries whose dueDate string equals the current
            // value start selected. Reused presenter entities therefore drop any stale selection.
            listDate.forEach { it ->
                it.isSelect = it.dueDate.contentEquals(dueDate)
            }
            dueDateAdapter.setData(listDate)
            dueDateAdapter.onClickItem = object : DueDateAdapter.OnClickItem {
                override fun onClickItem(entity: DueDateEntity, position: Int) {
                    try {
                        // The adapter's row click runs first and toggles isSelect. Tapping the
                        // already selected row clears it and sets entity.dueDate to
                        // EDueDate.NONE.name, so that value is what gets reported here.
                        dueDate = entity.dueDate
                        callBackDueDate.callBackDueDate(dueDate)
                        // The screen closes after any pick, including a tap that clears the
                        // selection.
                        fragmentManager?.popBackStack()
                    } catch (e: Exception) {
                        MISACommon.handleException(e)
                    }
                }
            }
            requireView().findViewById<RecyclerView>(R.id.rcvData).adapter = dueDateAdapter
            initListener()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.item_recyclerview
    }

    override fun getPresenter(): DueDatePresenter {
        return DueDatePresenter()
    }

    private fun initListener() {

    }
}
