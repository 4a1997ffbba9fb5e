/*
 * Shows a bottom sheet that lists the three member roles as rows with a title and a description,
 * and reports the role the user taps. initView fills the adapter from initData. If itemSelected
 * was set before the view is built, it then marks the matching row, so callers must assign
 * itemSelected first. A tap marks that row, passes its model to itemCLickConsumer, then closes the
 * sheet.
 */
package vn.com.cyretro.tms.viewcontroller.main.projects.projectinformation.bottomsheet

import android.view.View
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.bottomsheet.BaseBottomSheet
import vn.com.cyretro.tms.customview.bottomsheet.BottomSheetModel
import vn.com.cyretro.tms.customview.bottomsheet.EBottomSheetType
import vn.com.cyretro.tms.customview.bottomsheet.ETypeCustom

class MemberRoleBottomSheet : BaseBottomSheet() {
    var itemCLickConsumer: ((BottomSheetModel) -> Unit)? = null
    var itemSelected: BottomSheetModel? = null
    /**
     * The consumer receives the tapped model itself, whose value field holds the EMemberRoleValue
     * code, for example 3 for LIMIT.
     */
    override fun getClickListener(): ((BottomSheetModel, Int) -> Unit)? = { item: BottomSheetModel, position: Int ->
        adapter.setSelectedItemByIndex(position)
        itemCLickConsumer?.invoke(item)
        dismiss()
    }

    override fun getTitleId(): Int {
        return R.string.change_role
    }

    /**
     * Paired with the arrow icon below, this closes the sheet without reporting any role.
     */
    override fun getOnClickLeft(): (() -> Unit)? {
        return { dismiss() }
    }

    override fun getIconLeftId(): Int {
        return R.drawable.ic_arrow_g_24
    }

    /**
     * Returns the rows in ADMIN, MEMBER, LIMIT order. With no attached context, or if resolving a
     * string throws, control falls through to the empty list, leaving the sheet without rows.
     */
    private fun initData(): ArrayList<BottomSheetModel> {
        try {
            context?.let { context ->
                return arrayListOf(
                    BottomSheetModel(
                        title = EMemberRoleValue.ADMIN.getTitle(context),
                        detail = EMemberRoleValue.ADMIN.getDesc(context),
                        value = EMemberRoleValue.ADMIN.code,
                        type = EBottomSheetType.TEXT_WITH_DESC.code,
                        typeCustom = ETypeCustom.MEMBER_ROLE
                    ),
                    BottomSheetModel(
                        title = EMemberRoleValue.MEMBER.getTitle(context),
                        detail = EMemberRoleValue.MEMBER.getDesc(context),
                        value = EMemberRoleValue.MEMBER.code,
                        type = EBottomSheetType.TEXT_WITH_DESC.code,
                        typeCustom = ETypeCustom.MEMBER_ROLE
                    ),
                    BottomSheetModel(
                        title = EMemberRoleValue.LIMIT.getTitle(context),
                        detail = EMemberRoleValue.LIMIT.getDesc(context),
                        value = EMemberRoleValue.LIMIT.code,
                        type = EBottomSheetType.TEXT_WITH_DESC.code,
                        typeCustom = ETypeCustom.MEMBER_ROLE
                    )
                )
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
        // Reached when context is null or an exception was handled; the sheet then shows nothing
        // to pick.
        return arrayListOf()
    }

    override fun initView(v: View) {
        try {
            adapter.setItems(initData())
            // Runs after setItems so that the rows exist to be marked. When itemSelected is null,
            // no row is marked.
            itemSelected?.let { adapter.setSelectedItemByValueCode(it) }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
}
