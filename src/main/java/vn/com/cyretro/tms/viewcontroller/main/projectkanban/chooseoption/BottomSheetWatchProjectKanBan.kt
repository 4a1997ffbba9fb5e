/*
 * Builds the bottom sheet where the user picks how a project is viewed. Board, list, calendar and
 * document rows are always added. A report row is added when the current user holds the department
 * report permission for the project, and an activity row when isShowLogScreen is set. The caller
 * must set project, title and onClickItem before the view is built, and title decides which row is
 * shown as checked. A tap hands that row's title back through onClickItem and closes the sheet,
 * and closing resets the activity's orientation.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.chooseoption

import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.view.View
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.bottomsheet.BaseBottomSheet
import vn.com.cyretro.tms.customview.bottomsheet.BottomSheetModel
import vn.com.cyretro.tms.customview.bottomsheet.EBottomSheetType
import vn.com.cyretro.tms.customview.bottomsheet.ETypeCustom
import vn.com.cyretro.tms.entity.enums.ProjectPermissionEnum
import vn.com.cyretro.tms.entity.project.Project

class BottomSheetWatchProjectKanBan : BaseBottomSheet() {
    /**
     * Only its project ID is read, to check the report permission in initView.
     */
    lateinit var project: Project
    /**
     * Chooses the orientation restored on dismiss: false forces portrait, and true hands control
     * back to the user's setting.
     */
    var isOrientation = false
    var isShowLogScreen: Boolean = false
    /**
     * The title of the view currently in use; the row whose title equals it exactly is the one
     * marked selected.
     */
    lateinit var title: String
    lateinit var onClickItem: OnClickItem

    override fun getTitleId(): Int = R.string.watch

    /**
     * The position is ignored and the row's localized title is passed on, so the receiver must
     * compare it with the same string resources to tell which view was chosen.
     */
    override fun getClickListener(): ((BottomSheetModel, Int) -> Unit)? =
        { model, _ ->
            onClickItem.onClickItem(model.title!!)
            dismissAllowingStateLoss()
        }

    override fun initView(rootView: View) {
        try {
            val listBottom = arrayListOf(
                BottomSheetModel(
                    title = getString(R.string.board),
                    icon = R.drawable.ic_view_table_black_24px,
                    iconSelect = R.drawable.ic_view_table_bue_24px,
                    isSelected = true,
                    type = EBottomSheetType.TEXT_ICON_CHECK.getCode(),
                    typeCustom = ETypeCustom.PROJECT_KANBAN
                ),
                BottomSheetModel(
                    title = getString(R.string.list),
                    icon = R.drawable.ic_view_kanban_black_24px,
                    iconSelect = R.drawable.ic_view_kanban_blue_24px,
                    isSelected = false,
                    type = EBottomSheetType.TEXT_ICON_CHECK.getCode(),
                    typeCustom = ETypeCustom.PROJECT_KANBAN
                ),
                BottomSheetModel(
                    title = getString(R.string.calendar),
                    icon = R.drawable.ic_view_calendar_black_24px,
                    iconSelect = R.drawable.ic_view_calendar_blue_24px,
                    isSelected = false,
                    type = EBottomSheetType.TEXT_ICON_CHECK.getCode(),
                    typeCustom = ETypeCustom.PROJECT_KANBAN
                ),
                BottomSheetModel(
                    title = getString(R.string.document),
                    icon = R.drawable.ic_view_tailieu_inactive_24px,
                    iconSelect = R.drawable.ic_view_tailieu_active_24px,
                    isSelected = false,
                    type = EBottomSheetType.TEXT_ICON_CHECK.getCode(),
                    typeCustom = ETypeCustom.PROJECT_KANBAN
                )
            )
            // Báo cáo
            when {
                // Checked against this project's ID; without the permission the list ends with the
                // document row, or with the activity row if that one is added.
                MISACommon.hasProjectPermission(
                    project.getProjectID(),
                    ProjectPermissionEnum.ViewReportDepartmentProject
                ) -> {
                    listBottom.add(
                        BottomSheetModel(
                            title = getString(R.string.report),
                            icon = R.drawable.ic_view_report_un_select,
                            iconSelect = R.drawable.ic_view_report_blue_24px,
                            isSelected = false,
                            type = EBottomSheetType.TEXT_ICON_CHECK.getCode(),
                            typeCustom = ETypeCustom.PROJECT_KANBAN
                        )
                    )
                }
            }
            // Hoạt động
            when {
                // Offered as the caller decides in isShowLogScreen (report permission or full
                // department permission).
                isShowLogScreen -> {
                    listBottom.add(
                        BottomSheetModel(
                            title = getString(R.string.activity),
                            icon = R.drawable.ic_view_report_black_24px,
                            iconSelect = R.drawable.ic_view_report_select,
                            isSelected = false,
                            type = EBottomSheetType.TEXT_ICON_CHECK.getCode(),
                            typeCustom = ETypeCustom.PROJECT_KANBAN
                        )
                    )
                }
            }
            // Overrides the isSelected values set above, so the board row is checked only when
            // title matches it. For example, a title equal to the calendar string leaves only the
            // calendar row checked, and a title matching no row leaves none checked.
            for (item in listBottom) {
                if (item.title == title) {
                    item.isSelected = true
                } else {
                    item.isSelected = false
                }
            }
            adapter.setItems(listBottom)
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            // Reading project or title before they are set throws and lands here, and the sheet is
            // then left without rows.
            MISACommon.handleException(e)
        }
    }

    override fun getIconLeftId(): Int = R.drawable.ic_close_g_24

    override fun getOnClickLeft(): (() -> Unit)? = { dismissAllowingStateLoss() }

    interface OnClickItem {
        fun onClickItem(name: String)
    }

    /**
     * Runs after every close, including the close button and the item-click paths, so the
     * orientation is reset however the sheet was left.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!isOrientation) {
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
        }
    }
}
