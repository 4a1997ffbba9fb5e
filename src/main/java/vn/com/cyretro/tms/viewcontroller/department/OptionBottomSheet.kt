/*
 * Shows a bottom sheet of department actions by reusing the kanban filter layout and filling its
 * list with four fixed options through OptionAdapter. Views are bound with ButterKnife in
 * onCreateView and configured in onViewCreated. A tap on an option opens the rename dialog or the
 * AddMemberFragment screen, chosen by position, and every tap then dismisses the sheet.
 */
package vn.com.cyretro.tms.viewcontroller.department

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import butterknife.ButterKnife
import butterknife.OnClick
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.android.synthetic.main.fragment_project_kanban_filter.*
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.bottomsheet.BottomSheetModel
import vn.com.cyretro.tms.viewcontroller.department.adapter.OptionAdapter
import vn.com.cyretro.tms.viewcontroller.department.addmember.AddMemberFragment
import vn.com.cyretro.tms.viewcontroller.department.dialog.RenameDepartmentDialog

class OptionBottomSheet : BottomSheetDialogFragment() {


    /**
     * The order fixes the positions checked in initView: 0 add, 1 edit name, 2 member list, 3
     * delete. It calls getString, so the fragment must be attached.
     */
    private fun getDataDummy(): List<BottomSheetModel> {
        return arrayListOf(
            BottomSheetModel(
                getString(R.string.add_department),
                icon = R.drawable.ic_project_24
            ),
            BottomSheetModel(
                getString(R.string.edit_department_name),
                icon = R.drawable.ic_edit_g_24
            ),
            BottomSheetModel(
                getString(R.string.list_member),
                icon = R.drawable.ic_member
            ),
            BottomSheetModel(
                getString(R.string.delete_department),
                icon = R.drawable.ic_delete_r_24
            )
        )
    }

    private fun initView() {
        try {
            // Adapts the shared filter layout to this sheet: the cancel label is hidden and the
            // title is set to the options text.
            tvCancelFilter.visibility = View.GONE
            tvTitleFilter.text = getString(R.string.option)
            rcvDataFilter.layoutManager = LinearLayoutManager(context)
            rcvDataFilter.setHasFixedSize(true)
            // context!! throws if the fragment is detached, and the catch block then passes the
            // exception to MISACommon.
            val adapter = OptionAdapter(context!!)
            adapter.onClickItem = object : OptionAdapter.OnClickItem {
                override fun onClickItem(entity: BottomSheetModel, position: Int) {
                    // Positions 0 and 3 do nothing beyond the dismiss below.
                    when (position) {
                        1 -> {
                            val renameDepartmentDialog = RenameDepartmentDialog.newInstance()
                            // The dialog is shown from this sheet's fragment manager before
                            // dismiss() removes the sheet.
                            renameDepartmentDialog.show(
                                fragmentManager!!,
                                renameDepartmentDialog.tag
                            )
                        }
                        2 -> {
                            AloneFragmentActivity.with(context!!)
                                .start(AddMemberFragment::class.java)
                        }
                        else -> {

                        }
                    }
                    // Runs after every tap, including positions with no action, so the sheet does
                    // not stay open after a choice.
                    dismiss()
                }
            }
            adapter.setData(getDataDummy())
            rcvDataFilter.adapter = adapter

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Bound to tvCancelFilter by the ButterKnife.bind call in onCreateView.
     */
    @OnClick(R.id.tvCancelFilter)
    fun onClickView() {
        try {
            dismiss()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle takes effect only when called before the dialog is created, which is why it
        // runs in onCreate.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =
            LayoutInflater.from(context)
                .inflate(R.layout.fragment_project_kanban_filter, container, false)
        // Binding here attaches the @OnClick handler. The synthetic view properties used in
        // initView are resolved separately from the fragment view.
        ButterKnife.bind(this, view)
        return view
    }

    // The fragment's view is only attached after onCreateView returns
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
