/*
 * Shows a department list with a search box in a dialog and reports the department the user taps.
 * initView configures the search box, fills the list through initRecyclerMember, and feeds each
 * text change into the adapter's filter. After the initial fill and after each filter pass,
 * setupViewEmpty switches between the list and the empty view and refreshes the
 * selected-department label. The lateinit adapter is assigned only in initRecyclerMember, so every
 * later step that reads it depends on that call having succeeded.
 */
package vn.com.cyretro.tms.viewcontroller.main.projects.dialog

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.dialog_choose_department.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.viewcontroller.main.projects.adapter.ChooseDepartmentAdapter

class ChooseDepartmentDialog(
    var listData: ArrayList<DataDepartmentEntity>?,
    var listener: DialogListener
) : BaseDialogFragment() {

    interface DialogListener {
        fun onChoose(department: DataDepartmentEntity)
    }

    lateinit var adapter: ChooseDepartmentAdapter

    override fun getLayoutId(): Int
        = R.layout.dialog_choose_department

    /**
     * The dialog spans the screen width minus a _50sdp margin.
     */
    override fun getLayoutWidth(): Int
        = MISACommon.getScreenWidth(requireContext()) - resources.getDimensionPixelOffset(
            R.dimen._50sdp
        )


    override fun initView(view: View) {
        try {
            search.setHintText(R.string.add_project_department_search_hint)
            search.setGoneCancelButton()
            // Runs before the text-change consumer is attached, because that consumer reads the
            // adapter field.
            initRecyclerMember()
            search.setOnTextChangeConsumer {
                // The callback runs once filtering finishes, so the empty-state check sees the
                // filtered data rather than the previous data.
                adapter.filter.filter(it) {
                    setupViewEmpty()
                }
            }
            ivClose.visibility = View.VISIBLE
            ivClose.setOnClickListener {
                dismissAllowingStateLoss()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private val itemListener = object : ChooseDepartmentAdapter.ItemListener {
        override fun onClickItem(entity: DataDepartmentEntity) {
            try {
                // The caller is notified before the dialog closes.
                listener.onChoose(entity)
                // Closing with state loss allowed avoids an IllegalStateException if the host has
                // already saved its state.
                dismissAllowingStateLoss()

            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }
    }

    private fun initRecyclerMember() {
        try {
            rcvData.layoutManager = LinearLayoutManager(context)
            rcvData.setHasFixedSize(true)
            val listUserSelect: ArrayList<DataDepartmentEntity> = arrayListOf()
            // A null listData throws here, and the catch below handles it, so the adapter is never
            // assigned.
            listData!!.forEach {
                listUserSelect.add(it)
            }
            adapter = ChooseDepartmentAdapter(requireContext(), listUserSelect, itemListener)
            adapter.addAll(listUserSelect)
            rcvData.adapter = adapter
            setupViewEmpty()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun setupViewEmpty() {
        // The list shows only when the adapter holds data. The label is refreshed only in this
        // branch, so an empty result leaves it as it was.
        if (!adapter.getData().isNullOrEmpty()) {
            rcvData.visibility = View.VISIBLE
            lnEmpty.visibility = View.GONE
            setDepartmentName()
        } else {
            rcvData.visibility = View.GONE
            lnEmpty.visibility = View.VISIBLE
        }
    }

    private fun setDepartmentName() {
        // Takes the first item whose isSelected is true; false or null count as unselected. For
        // example, with items A (false) and B (true, "Sales"), the label shows the prefix followed
        // by "Sales".
        val departmentName = adapter.getData()?.find { it.isSelected == true }?.departmentName
        if (departmentName.isNullOrEmpty()) {
            tvDepartmentChoose.visibility = View.GONE
        } else {
            tvDepartmentChoose.visibility = View.VISIBLE
            tvDepartmentChoose.text =
                StringBuilder("Đã chọn: ").append(
                    departmentName
                )
        }
    }
}
