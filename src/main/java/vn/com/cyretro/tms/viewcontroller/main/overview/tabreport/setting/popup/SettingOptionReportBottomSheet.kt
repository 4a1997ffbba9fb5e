/*
 * Shows a bottom sheet listing three report-setting scopes (project, department and company) as
 * text rows with a check mark. initView calls initData, which builds the rows, checks the one
 * whose title equals mTitle and hands the list to the base adapter. A tap on a row passes its
 * title and model to mListener and then dismisses the sheet. The host must set mTitle before the
 * view is created, and mListener before a row is tapped.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.setting.popup

import android.view.View
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.bottomsheet.BaseBottomSheet
import vn.com.cyretro.tms.customview.bottomsheet.BottomSheetModel
import vn.com.cyretro.tms.customview.bottomsheet.EBottomSheetType
import vn.com.cyretro.tms.customview.bottomsheet.ETypeCustom
import vn.com.cyretro.tms.entity.enums.EnumSettingOption

class SettingOptionReportBottomSheet : BaseBottomSheet() {
    /**
     * Receives the tapped row; when null, a tap only dismisses the sheet.
     */
    var mListener: IOnClickSettingOption? = null
    /**
     * Title of the currently chosen option, compared with each row's title in initData; if it is
     * null or matches no row, no row ends up checked.
     */
    var mTitle: String? = null
    /**
     * The rows, in the adapter's item type.
     */
    private var mItems = ArrayList<BottomSheetModel>()
    /**
     * Rows are built in a fixed order (project, department, company), each with its enum's title
     * resource as text and its typeSetting as key.
     */
    private fun initData() {
        try {
            mItems.add(
                BottomSheetModel(
                    getString(EnumSettingOption.SETTING_BY_PROJECT.titleSetting),
                    null,
                    null,
                    null,
                    null,
                    key = EnumSettingOption.SETTING_BY_PROJECT.typeSetting,
                    isSelected = true,
                    EBottomSheetType.TEXT_WITH_CHECK.code,
                    typeCustom = ETypeCustom.PROJECT_KANBAN
                )
            )
            mItems.add(
                BottomSheetModel(
                    getString(EnumSettingOption.SETTING_BY_DEPARTMENT.titleSetting),
                    null,
                    null,
                    null,
                    null,
                    key = EnumSettingOption.SETTING_BY_DEPARTMENT.typeSetting,
                    isSelected = false,
                    EBottomSheetType.TEXT_WITH_CHECK.code,
                    typeCustom = ETypeCustom.PROJECT_KANBAN
                )
            )
            mItems.add(
                BottomSheetModel(
                    getString(EnumSettingOption.SETTING_BY_COMPANY.titleSetting),
                    null,
                    null,
                    null,
                    null,
                    key = EnumSettingOption.SETTING_BY_COMPANY.typeSetting,
                    isSelected = false,
                    EBottomSheetType.TEXT_WITH_CHECK.code,
                    typeCustom = ETypeCustom.PROJECT_KANBAN
                )
            )

            // The selection loop replaces the isSelected values given above, so only rows whose
            // title equals mTitle stay checked; for example, if mTitle is the department title,
            // only the second row is checked.
            mItems.forEach { item ->
                if (item == null) return@forEach
                if (item.title == mTitle) {
                    item.isSelected = true
                } else {
                    item.isSelected = false
                }

            }

            // The adapter's list is replaced as a whole, which is why a full refresh follows
            // instead of range notifications.
            adapter.items = mItems
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            // Failures go to the shared handler instead of crashing; if one happens before the
            // list is assigned, the adapter is left unchanged.
            MISACommon.handleException(e)
        }
    }

    override fun getIconLeftId(): Int = R.drawable.ic_cancel

    /**
     * The left icon closes the sheet; dismissAllowingStateLoss does not throw if the host's state
     * has already been saved.
     */
    override fun getOnClickLeft(): (() -> Unit)? {
        return {
            dismissAllowingStateLoss()
        }
    }

    override fun initView(rootView: View) {
        try {
            initData()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * The title is asserted non-null; every row built in initData gets its title from getString.
     */
    override fun getClickListener(): ((item: BottomSheetModel, position: Int) -> Unit)? {
        return { item, _ ->
            mListener?.onCLickItem(item.title!!, item)
            dismissAllowingStateLoss()
        }
    }

    /**
     * Implemented by the host to learn which scope was picked; the model's key carries that
     * option's typeSetting.
     */
    interface IOnClickSettingOption {
        fun onCLickItem(title: String, model: BottomSheetModel)
    }
}
