/*
 * Shows a bottom sheet listing fixed report date ranges as check-style rows, each carrying a range
 * key from the companion. initView builds the rows, checks only the row whose label equals title,
 * and hands them to the inherited adapter. Both title and onClickItem must be assigned before use:
 * title is read when the view is built, and onClickItem when a row is tapped. A tap passes the
 * row's label and model to the listener and then dismisses the sheet, while the left and right
 * header actions only dismiss it.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.bottomsheet

import android.view.View
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.bottomsheet.BaseBottomSheet
import vn.com.cyretro.tms.customview.bottomsheet.BottomSheetModel
import vn.com.cyretro.tms.customview.bottomsheet.EBottomSheetType
import vn.com.cyretro.tms.customview.bottomsheet.ETypeCustom

class BottomSheetTabReport : BaseBottomSheet() {
    interface OnClickItem {
        /**
         * Receives the tapped row's label, as returned by getString, together with that row's
         * model.
         */
        fun onClickItem(title: String, model: BottomSheetModel)
    }

    /**
     * Keys passed back in BottomSheetModel.key so the caller can tell which range was picked
     * without relying on the localized label.
     */
    companion object {
        const val THIS_WEEK = "THIS_WEEK"
        const val LAST_7_DAYS = "LAST_7_DAYS"
        const val LAST_30_DAYS = "LAST_30_DAYS"
        const val LAST_WEEK = "LAST_WEEK"
        const val AFTER_WEEK = "AFTER_WEEK"
        const val THIS_MONTH = "THIS_MONTH"
        const val LAST_MONTH = "LAST_MONTH"
        const val AFTER_MONTH = "AFTER_MONTH"
        const val THIS_QUARTER = "THIS_QUARTER"
        const val LAST_QUARTER = "LAST_QUARTER"
        const val THIS_YEAR = "THIS_YEAR"
        const val LAST_YEAR = "LAST_YEAR"
        const val FROM_DATE_TO_DATE = "FROM_DATE_TO_DATE"
    }

    /**
     * Read only when a row is tapped; if it was never assigned, that tap throws
     * UninitializedPropertyAccessException inside the click lambda, which has no catch.
     */
    lateinit var onClickItem: OnClickItem
    /**
     * Must be set before initView runs. If it is unset, reading it in the selection loop throws,
     * the catch below handles the exception, and the adapter never receives this list.
     */
    lateinit var title: String

    override fun initView(rootView: View) {
        try {
            // The isSelected values given here are overwritten by the loop below, so the initial
            // check marks depend only on title and not on these flags.
            var list = arrayListOf(
                BottomSheetModel(
                    title = getString(R.string.last_7_days),
                    key = LAST_7_DAYS,
                    type = EBottomSheetType.TEXT_WITH_CHECK.code,
                    isSelected = true,
                    typeCustom = ETypeCustom.PROJECT_KANBAN
                ),
                BottomSheetModel(
                    title = getString(R.string.last_30_days),
                    key = LAST_30_DAYS,
                    type = EBottomSheetType.TEXT_WITH_CHECK.code,
                    isSelected = true,
                    typeCustom = ETypeCustom.PROJECT_KANBAN
                ),
                BottomSheetModel(
                    title = getString(R.string.this_week),
                    key = THIS_WEEK,
                    type = EBottomSheetType.TEXT_WITH_CHECK.code,
                    isSelected = true,
                    typeCustom = ETypeCustom.PROJECT_KANBAN
                ),
                BottomSheetModel(
                    title = getString(R.string.before_week),
                    key = LAST_WEEK,
                    type = EBottomSheetType.TEXT_WITH_CHECK.code,
                    isSelected = false,
                    typeCustom = ETypeCustom.PROJECT_KANBAN
                ),
                BottomSheetModel(
                    title = getString(R.string.this_month),
                    key = THIS_MONTH,
                    type = EBottomSheetType.TEXT_WITH_CHECK.code,
                    isSelected = false,
                    typeCustom = ETypeCustom.PROJECT_KANBAN
                ),
                BottomSheetModel(
                    title = getString(R.string.before_month),
                    key = LAST_MONTH,
                    type = EBottomSheetType.TEXT_WITH_CHECK.code,
                    isSelected = false,
                    typeCustom = ETypeCustom.PROJECT_KANBAN
                ),
                BottomSheetModel(
                    title = getString(R.string.this_quarter),
                    key = THIS_QUARTER,
                    type = EBottomSheetType.TEXT_WITH_CHECK.code,
                    isSelected = false,
                    typeCustom = ETypeCustom.PROJECT_KANBAN
                ),
                BottomSheetModel(
                    title = getString(R.string.last_quarter),
                    key = LAST_QUARTER,
                    type = EBottomSheetType.TEXT_WITH_CHECK.code,
                    isSelected = false,
                    typeCustom = ETypeCustom.PROJECT_KANBAN
                ),

                BottomSheetModel(
                    title = getString(R.string.this_year),
                    key = THIS_YEAR,
                    type = EBottomSheetType.TEXT_WITH_CHECK.code,
                    isSelected = false,
                    typeCustom = ETypeCustom.PROJECT_KANBAN
                ),

                BottomSheetModel(
                    title = getString(R.string.last_year),
                    key = LAST_YEAR,
                    type = EBottomSheetType.TEXT_WITH_CHECK.code,
                    isSelected = false,
                    typeCustom = ETypeCustom.PROJECT_KANBAN
                ),

                BottomSheetModel(
                    title = getString(R.string.to_date_from_date),
                    key = FROM_DATE_TO_DATE,
                    type = EBottomSheetType.TEXT_WITH_CHECK.code,
                    isSelected = false,
                    typeCustom = ETypeCustom.PROJECT_KANBAN
                ),
            )
            // Only the item matching the current title stays selected
            list.forEach {
                if (it != null) {
                    // Compares labels, not keys. With title equal to
                    // getString(R.string.this_month), only the THIS_MONTH row is checked, and a
                    // title that matches no label leaves every row unchecked.
                    it.isSelected = it.title == title
                }
            }
            // The full refresh after setItems makes the adapter redraw every row with the new
            // selection.
            adapter.setItems(list)
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            // If handleException itself throws, the second call handles that new exception, and
            // anything thrown by the second call leaves initView.
            try {
                MISACommon.handleException(e)
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }
    }

    /**
     * The right header icon is a close glyph, and its action below dismisses the sheet.
     */
    override fun getIconRightId(): Int = R.drawable.ic_close_g_24

    /**
     * dismissAllowingStateLoss lets the dismissal go through even after the host's state has been
     * saved, instead of throwing IllegalStateException.
     */
    override fun getOnClickLeft(): (() -> Unit)? = {
            dismissAllowingStateLoss()
        }
    override fun getOnClickRight(): (() -> Unit)? = {
            dismissAllowingStateLoss()
        }

    /**
     * The label goes to the listener before the sheet closes. The caller reads the range key from
     * model.key. A null item or title throws at the !!.
     */
    override fun getClickListener(): ((BottomSheetModel?, Int) -> Unit)? = { it, position ->
            onClickItem.onClickItem(it!!.title!!, it)
            dismissAllowingStateLoss()
        }
}
