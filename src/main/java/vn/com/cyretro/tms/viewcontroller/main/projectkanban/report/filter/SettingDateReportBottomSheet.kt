/*
 * A bottom sheet that shows date-range presets as checkable text rows and reports the tapped row
 * to a listener. When the view is built, isFilterDocument picks one of two preset lists, and the
 * row whose displayed title equals title is checked. Tapping a row passes its title and model to
 * onClickItem, then closes the sheet. title must be assigned before initView runs, and onClickItem
 * before any row is tapped, since both are lateinit. The optional titleBottomSheet adds a header
 * and swaps the left icon.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.report.filter

import android.view.View
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.bottomsheet.BaseBottomSheet
import vn.com.cyretro.tms.customview.bottomsheet.BottomSheetModel
import vn.com.cyretro.tms.customview.bottomsheet.EBottomSheetType
import vn.com.cyretro.tms.customview.bottomsheet.ETypeCustom

class SettingDateReportBottomSheet : BaseBottomSheet() {
    /**
     * True selects the six-row list: today, this week, last week, this month, last month and a
     * custom range. False selects the nine-row list, which adds rolling 7 and 30 days plus next
     * week and next month and drops today.
     */
    var isFilterDocument: Boolean = false
     /**
      * Read only when a row is tapped. If it is still unassigned at that point, the tap throws
      * UninitializedPropertyAccessException.
      */
     lateinit var onClickItem: OnClickItem

     /**
      * When left empty, no header title is set and the left icon stays the cancel icon from
      * getIconLeftId.
      */
     var titleBottomSheet = ""

    /**
     * Compared against each row's localized title to decide which row is checked. If it is
     * unassigned when initView runs, the read throws before setItems, so the rows never reach the
     * adapter.
     */
    lateinit var title: String
    override fun initView(rootView: View) {
        try {
            // set title
            if (titleBottomSheet.isNotEmpty()) {
                // A header title comes paired with the back icon. Without a header, the left icon
                // is the cancel icon.
                setTitle(titleBottomSheet)
                setIconLeftId(R.drawable.ic_back)
            }

            // The flag is read only here, so changing it after the view is built does not change
            // the rows already shown.
            if (isFilterDocument) {
                // Row order here is the order shown. The custom-range row uses the option string
                // as its label.
                val flexibleRows = arrayListOf(
                    BottomSheetModel(
                        getString(R.string.to_day),
                        key = TODAY,
                        isSelected = true,
                        type = EBottomSheetType.TEXT_WITH_CHECK.getCode(),
                        typeCustom = ETypeCustom.PROJECT_KANBAN
                    ),
                    BottomSheetModel(
                        getString(R.string.this_week),
                        key = THIS_WEEK,
                        isSelected = false,
                        type = EBottomSheetType.TEXT_WITH_CHECK.getCode(),
                        typeCustom = ETypeCustom.PROJECT_KANBAN
                    ),
                    BottomSheetModel(
                        getString(R.string.before_week),
                        key = LAST_WEEK,
                        isSelected = false,
                        type = EBottomSheetType.TEXT_WITH_CHECK.getCode(),
                        typeCustom = ETypeCustom.PROJECT_KANBAN
                    ),
                    BottomSheetModel(
                        getString(R.string.this_month),
                        key = THIS_MONTH,
                        isSelected = false,
                        type = EBottomSheetType.TEXT_WITH_CHECK.getCode(),
                        typeCustom = ETypeCustom.PROJECT_KANBAN
                    ),
                    BottomSheetModel(
                        getString(R.string.before_month),
                        key = LAST_MONTH,
                        isSelected = false,
                        type = EBottomSheetType.TEXT_WITH_CHECK.getCode(),
                        typeCustom = ETypeCustom.PROJECT_KANBAN
                    ),
                    BottomSheetModel(
                        getString(R.string.option),
                        key = FROM_DATE_TO_DATE,
                        isSelected = false,
                        type = EBottomSheetType.TEXT_WITH_CHECK.getCode(),
                        typeCustom = ETypeCustom.PROJECT_KANBAN
                    ),
                )
                // check item selected
                flexibleRows.forEach {
                    // The match uses the displayed, localized title, not key, and it
                    // overwrites every isSelected default above. If no title matches, no row is
                    // checked. For example, title equal to getString(R.string.this_week) checks
                    // only that row.
                    it.isSelected = it.title == title
                }
                // add item
                adapter.setItems(flexibleRows)
            } else {
                // In this list the custom-range row is labelled with to_date_from_date, not
                // option. A caller matching title against that row must pass that string.
                val flexibleRows = arrayListOf(
                    BottomSheetModel(
                        getString(R.string.last_7_days),
                        key = LAST_7_DAYS,
                        isSelected = true,
                        type = EBottomSheetType.TEXT_WITH_CHECK.getCode(),
                        typeCustom = ETypeCustom.PROJECT_KANBAN
                    ),
                    BottomSheetModel(
                        getString(R.string.last_30_days),
                        key = LAST_30_DAYS,
                        isSelected = true,
                        type = EBottomSheetType.TEXT_WITH_CHECK.getCode(),
                        typeCustom = ETypeCustom.PROJECT_KANBAN
                    ),
                    BottomSheetModel(
                        getString(R.string.this_week),
                        key = THIS_WEEK,
                        isSelected = true,
                        type = EBottomSheetType.TEXT_WITH_CHECK.getCode(),
                        typeCustom = ETypeCustom.PROJECT_KANBAN
                    ),
                    BottomSheetModel(
                        getString(R.string.before_week),
                        key = LAST_WEEK,
                        isSelected = false,
                        type = EBottomSheetType.TEXT_WITH_CHECK.getCode(),
                        typeCustom = ETypeCustom.PROJECT_KANBAN
                    ),
                    BottomSheetModel(
                        getString(R.string.after_week),
                        key = NEXT_WEEK,
                        isSelected = false,
                        type = EBottomSheetType.TEXT_WITH_CHECK.getCode(),
                        typeCustom = ETypeCustom.PROJECT_KANBAN
                    ),
                    BottomSheetModel(
                        getString(R.string.this_month),
                        key = THIS_MONTH,
                        isSelected = false,
                        type = EBottomSheetType.TEXT_WITH_CHECK.getCode(),
                        typeCustom = ETypeCustom.PROJECT_KANBAN
                    ),
                    BottomSheetModel(
                        getString(R.string.before_month),
                        key = LAST_MONTH,
                        isSelected = false,
                        type = EBottomSheetType.TEXT_WITH_CHECK.getCode(),
                        typeCustom = ETypeCustom.PROJECT_KANBAN
                    ),
                    BottomSheetModel(
                        getString(R.string.after_month),
                        key = NEXT_MONTH,
                        isSelected = false,
                        type = EBottomSheetType.TEXT_WITH_CHECK.getCode(),
                        typeCustom = ETypeCustom.PROJECT_KANBAN
                    ),
                    BottomSheetModel(
                        getString(R.string.to_date_from_date),
                        key = FROM_DATE_TO_DATE,
                        isSelected = false,
                        type = EBottomSheetType.TEXT_WITH_CHECK.getCode(),
                        typeCustom = ETypeCustom.PROJECT_KANBAN
                    ),
                )
                // check item selected
                flexibleRows.forEach {
                    // This is the same title match as in the document branch. It overwrites the
                    // three true defaults above, so at most one row ends up checked, and only if
                    // title equals one of the labels exactly.
                    it.isSelected = it.title == title
                }
                adapter.setItems(flexibleRows)
            }

            // Redraws every row so the check marks match the isSelected values just assigned.
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            // Any failure here, including an unassigned title, is passed to handleException. The
            // sheet stays open with whatever the adapter already held.
            MISACommon.handleException(e)
        }
    }

    override fun getClickListener(): ((BottomSheetModel, Int) -> Unit)? {
        // The caller gets the display title, which is a translated string. model.key carries
        // the stable key. A row with a null title throws here.
        return { model, _ ->
            onClickItem.onClickItem(model.title!!, model)

            // Dismissing after the callback lets the listener run while the sheet is still
            // attached. Using the state-loss variant lets the dismiss go through even after the
            // host has saved its state.
            dismissAllowingStateLoss()
        }
    }

    /**
     * This is the default left icon. initView replaces it with the back icon only when
     * titleBottomSheet is non-empty.
     */
    override fun getIconLeftId(): Int {
        return R.drawable.ic_cancel
    }

    /**
     * Closes the sheet without calling onClickItem, so the caller receives no selection.
     */
    override fun getOnClickLeft(): (() -> Unit)? {
        return { dismissAllowingStateLoss() }
    }

    interface OnClickItem {
        fun onClickItem(title: String, model: BottomSheetModel)
    }

    companion object {
        /**
         * These values are stored as key. Code comparing against them depends on these exact
         * strings.
         */
        const val LAST_7_DAYS = "LAST_7_DAYS" //7 ngày trước
        const val LAST_30_DAYS = "LAST_30_DAYS" //30 ngày trước
        const val THIS_WEEK = "THIS_WEEK" //tuần này
        const val LAST_WEEK = "LAST_WEEK" //tuần trước
        const val NEXT_WEEK = "NEXT_WEEK" //tuần sau
        const val THIS_MONTH = "THIS_MONTH" //tháng này
        const val LAST_MONTH = "LAST_MONTH" //tháng trước
        const val NEXT_MONTH = "NEXT_MONTH" //tháng sau
        const val FROM_DATE_TO_DATE = "FROM_DATE_TO_DATE" //từ ngày đến ngày
        const val TODAY = "TODAY" //hôm nay
    }
}
