/*
 * Shows a quick-add bottom sheet with three fixed entries: task, project and department. A tap
 * converts the item's key back into a QuickAddEnum, hands it to the callback and dismisses the
 * sheet. The left icon only dismisses the sheet.
 */
package vn.com.cyretro.tms.viewcontroller.main.dialogs

import android.view.View
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.bottomsheet.BaseBottomSheet
import vn.com.cyretro.tms.customview.bottomsheet.BottomSheetModel
import vn.com.cyretro.tms.customview.bottomsheet.EBottomSheetType
import vn.com.cyretro.tms.entity.enums.QuickAddEnum

class DialogQuickAddFragment: BaseBottomSheet() {
    private var consumer: ((action: QuickAddEnum) -> Unit)? = null

    override fun initView(rootView: View) {
        // Each item's key is its enum's code. The click handler turns the key back with valueOf,
        // which looks up by constant name, so each code must equal its constant's name.
        adapter.setItems(
            arrayListOf(
                BottomSheetModel(getString(R.string.tab_task), icon = R.drawable.ic_complete_24, key = QuickAddEnum.TASK.code, type = EBottomSheetType.TEXT_WITH_ICON.code),
                BottomSheetModel(getString(R.string.tab_project), icon = R.drawable.ic_project_24, key = QuickAddEnum.PROJECT.code, type = EBottomSheetType.TEXT_WITH_ICON.code),
                BottomSheetModel(getString(R.string.department), icon = R.drawable.ic_group_g_24, key = QuickAddEnum.DEPARTMENT.code, type = EBottomSheetType.TEXT_WITH_ICON.code),
            )
        )
        // Hides the soft keyboard when the sheet opens.
        MISACommon.hideKeyBoard(requireContext())
    }

    override fun getTitleId(): Int
        = R.string.quick_add
    override fun getIconLeftId(): Int
        = R.drawable.ic_close_g_24
    /**
     * A null key falls back to TASK, and the callback runs before the sheet is dismissed.
     */
    override fun getClickListener(): ((model: BottomSheetModel, position: Int) -> Unit)?
        = { item, _ ->
            consumer?.invoke(QuickAddEnum.valueOf(item.key ?: QuickAddEnum.TASK.code))
            dismissAllowingStateLoss()
        }
    /**
     * The close icon dismisses the sheet without calling the callback.
     */
    override fun getOnClickLeft(): (() -> Unit)?
        = {
            dismissAllowingStateLoss()
        }

    /**
     * Returns this so the call can be chained after construction.
     */
    fun setCallBack(consumer: ((action: QuickAddEnum)->Unit)?): DialogQuickAddFragment {
        this.consumer = consumer
        return this
    }
}
