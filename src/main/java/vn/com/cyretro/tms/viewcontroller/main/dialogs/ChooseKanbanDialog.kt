/*
 * A dialog that lists ObjectPopup options and passes the tapped option's text and position to
 * consumer, then closes itself. Before the list is filled, initView marks as selected the option
 * whose code matches selectedOption. The dialog is narrower than the screen by a fixed dimension.
 */
package vn.com.cyretro.tms.viewcontroller.main.dialogs

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.popupwindow.ListPopupAdapter
import vn.com.cyretro.tms.entity.project.member.ObjectPopup
import vn.com.cyretro.tms.extension.onClick

class ChooseKanbanDialog(
    var stringList: List<ObjectPopup>? = null,
    var selectedOption: ObjectPopup? = null,
    var consumer: ((value: String, indexSystem: Int) -> Unit)? = null
) : BaseDialogFragment() {

    private var adapter: ListPopupAdapter? = null
    override fun initView(view: View) {
        try {
            requireView().findViewById<AppCompatImageView>(R.id.ivCancel).onClick {
                dismissAllowingStateLoss()
            }
            requireView().findViewById<RecyclerView>(R.id.rvData).layoutManager =
                LinearLayoutManager(context)
            adapter = ListPopupAdapter(requireContext(), onClickItem)
            // This marks the matching option on the caller's own objects. Flags already set on
            // other options stay set.
            selectedOption?.let { option -> stringList?.find { it.code == option.code }?.selected = true }
            adapter?.setData(stringList)
            requireView().findViewById<RecyclerView>(R.id.rvData).adapter = adapter
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.choose_kanban_dialog
    }

    override fun getLayoutWidth(): Int {
        // For example, a 1080 px screen with _50sdp resolving to 150 px gives 930 px.
        return MISACommon.getScreenWidth(requireContext()) - resources.getDimensionPixelOffset(R.dimen._50sdp)
    }

    private val onClickItem = object : ListPopupAdapter.OnClickItem {
        override fun onClickItem(item: String, position: Int) {
            try {
                consumer?.invoke(item, position)
                // dismissAllowingStateLoss closes the dialog without throwing if its state has
                // already been saved.
                dismissAllowingStateLoss()
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }
    }
}
