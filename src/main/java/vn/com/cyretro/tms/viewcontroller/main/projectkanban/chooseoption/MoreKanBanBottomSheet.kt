/*
 * Shows a fixed three-row menu of project actions and handles a tap by the row's key rather than
 * its position. Adding a column opens a second sheet seeded with the project ID and the current
 * columns. Its save result is posted on the default EventBus instead of being returned to this
 * sheet. Project information opens the user-in-project screen in a standalone activity. Every tap
 * closes the menu afterwards, and project must be set before a row that reads it is tapped.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.chooseoption

import android.view.View
import de.greenrobot.event.EventBus
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.bottomsheet.BaseBottomSheet
import vn.com.cyretro.tms.customview.bottomsheet.BottomSheetModel
import vn.com.cyretro.tms.customview.bottomsheet.EBottomSheetType
import vn.com.cyretro.tms.customview.bottomsheet.bottomsheetaddkanban.AddKanBanBottomSheet
import vn.com.cyretro.tms.entity.kanban.KanbansItem
import vn.com.cyretro.tms.entity.kanban.addcolumn.AddColumnParam
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.eventbus.AddColumnKanBanEvent
import vn.com.cyretro.tms.viewcontroller.main.projects.userinproject.UserInProjectFragment

class MoreKanBanBottomSheet : BaseBottomSheet() {
    /**
     * Passed unchanged to the add-column sheet; it stays empty unless the caller assigns the
     * board's columns.
     */
    var listKanBan: List<KanbansItem> = ArrayList()
    lateinit var project: Project

    override fun getIconRightId(): Int = R.drawable.ic_cancel

    override fun getOnClickRight(): (() -> Unit)? = { dismissAllowingStateLoss() }

    override fun getClickListener(): ((BottomSheetModel, Int) -> Unit)? =
        { item, _ ->
            when (item.key) {
                KEY_ADD_COLUMN -> {
                    val addKanBanBottomSheet = AddKanBanBottomSheet()
                    // Throws when the project has no ID, because the add-column sheet is keyed on
                    // it.
                    addKanBanBottomSheet.projectId = project.projectID!!
                    addKanBanBottomSheet.type = 0 // Add column
                    addKanBanBottomSheet.listKanBan = listKanBan
                    // The board adds the column on AddColumnKanBanEvent.
                    addKanBanBottomSheet.onClickSave = object : AddKanBanBottomSheet.OnClickSave {
                        override fun onClickSave(body: AddColumnParam) {
                            EventBus.getDefault().post(AddColumnKanBanEvent(body))
                        }
                    }
                    // The new sheet is shown before this one is dismissed below, so the fragment
                    // manager is taken while this sheet is still attached.
                    addKanBanBottomSheet.show(
                        requireFragmentManager(),
                        addKanBanBottomSheet.tag
                    )
                }
                KEY_INFO -> {
                    AloneFragmentActivity.with(mActivity)
                        .parameters(UserInProjectFragment.newBundle(project, false))
                        .start(UserInProjectFragment::class.java)
                }
                KEY_COPY_LINK_PROJECT -> {

                }
            }
            dismissAllowingStateLoss()
        }

    override fun initView(rootView: View) {
        try {
            // The order here is the order shown; unlike the view picker, no row is marked selected
            // and no permission filters the list.
            val listBottom = arrayListOf(
                BottomSheetModel(
                    title = getString(R.string.project_information),
                    icon = R.drawable.ic_info_gray,
                    isSelected = false,
                    type = EBottomSheetType.TEXT_WITH_ICON.getCode(),
                    key = KEY_INFO
                ),
                BottomSheetModel(
                    title = getString(R.string.add_column_kanban),
                    icon = R.drawable.ic_add_column,
                    isSelected = false,
                    type = EBottomSheetType.TEXT_WITH_ICON.getCode(),
                    key = KEY_ADD_COLUMN
                ),
                BottomSheetModel(
                    title = getString(R.string.coppy_link_project),
                    icon = R.drawable.ic_share_link_project,
                    isSelected = false,
                    type = EBottomSheetType.TEXT_WITH_ICON.getCode(),
                    key = KEY_COPY_LINK_PROJECT
                ),
            )
            adapter.setItems(listBottom)
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Click handling compares these string values, not the constant names, and they travel only in
     * each model's key field.
     */
    companion object {
        const val KEY_ADD_COLUMN = "KEY_ADD_COLUMN"
        const val KEY_INFO = "KEY_INFO"
        const val KEY_COPY_LINK_PROJECT = "KEY_COPPY_LINK_PROJECT"
    }
}
