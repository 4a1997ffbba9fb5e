/*
 * Quick-add bottom sheet that offers Task and Project entries, plus a Department entry when the
 * user holds the AddDepartment system permission. Tapping an entry opens the matching screen or
 * sheet and then dismisses this sheet. The items are built in initView, and their keys from the
 * companion object decide which branch the click listener takes. The optional department is passed
 * on to the project and department sheets.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.bottomsheet

import android.view.View
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon.handleException
import vn.com.cyretro.tms.common.MISACommon.hasSystemPermission
import vn.com.cyretro.tms.customview.bottomsheet.BaseBottomSheet
import vn.com.cyretro.tms.customview.bottomsheet.BottomSheetModel
import vn.com.cyretro.tms.customview.bottomsheet.EBottomSheetType
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.enums.SystemPermissionEnum
import vn.com.cyretro.tms.viewcontroller.department.adddepartment.AddDepartmentBottomSheetFragment
import vn.com.cyretro.tms.viewcontroller.main.projects.bottomsheet.AddProjectBottomSheet
import vn.com.cyretro.tms.viewcontroller.main.tasks.addtask.DialogAddTask

class AddNewBottomSheet(
    val isScreenDepartment: Boolean = false,
    var department: DataDepartmentEntity? = null,
) :
    BaseBottomSheet() {


    override fun initView(rootView: View) {
        try {

            // The order matters: Task must stay first, because the department-screen branch below
            // removes the first item.
            val items = arrayListOf(
                BottomSheetModel(
                    title = getString(R.string.tab_task),
                    icon = R.drawable.ic_complete_24,
                    key = KEY_TASK,
                    type = EBottomSheetType.TEXT_WITH_ICON.code,
                ),
                BottomSheetModel(
                    title = getString(R.string.tab_project),
                    icon = R.drawable.ic_project_24,
                    key = KEY_PROJECT,
                    type = EBottomSheetType.TEXT_WITH_ICON.code,
                ),
            )

            if (hasSystemPermission(SystemPermissionEnum.AddDepartment)) {
                items.add(
                    BottomSheetModel(
                        title = getString(R.string.department),
                        icon = R.drawable.ic_group_g_24,
                        key = KEY_DEPARTMENT,
                        type = EBottomSheetType.TEXT_WITH_ICON.code,
                    ),
                )
            }

            // On the department screen removeFirst drops the Task entry. For example, with the
            // permission granted, the three items Task, Project and Department become Project and
            // Department.
            if (isScreenDepartment) {
                items.removeFirst()
            }

            getAdapter().setItems(items)
            getAdapter().notifyDataSetChanged()
        } catch (e: Exception) {
            handleException(e)
        }
    }

    private fun openAddProjectBottomSheet() {
        try {
                AddProjectBottomSheet(department).show(
                    parentFragmentManager,
                    AddProjectBottomSheet::class.java.simpleName,
                )

        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Clicks are routed by key. A key that matches no branch opens nothing, but the sheet is still
     * dismissed.
     */
    override fun getClickListener(): ((BottomSheetModel, Int) -> Unit)? {
        return { data, _ ->
            run {
                when(data.key){
                    KEY_TASK -> {
                        AloneFragmentActivity.with(requireContext()).start(DialogAddTask::class.java)
                    }

                    KEY_PROJECT -> {
                        openAddProjectBottomSheet()
                    }
                    KEY_DEPARTMENT -> {
                        // The department sheet and the project sheet are shown on
                        // parentFragmentManager rather than this sheet's own manager, so they stay
                        // open when this sheet is dismissed right after.
                        val fragment = AddDepartmentBottomSheetFragment(department)
                        fragment.show(parentFragmentManager, fragment.tag)
                    }
                }
            }
            dismissAllowingStateLoss()

        }
    }
    /**
     * The right-hand close icon only dismisses the sheet.
     */
    override fun getOnClickRight(): (() -> Unit)? {
        return {
            dismissAllowingStateLoss()
        }
    }

    override fun getIconRightId(): Int {
        return R.drawable.ic_close_g_24_v2
    }

    override fun getTitleId(): Int {
        return R.string.quick_add
    }

    /**
     * Each item's key must match one of these constants for its click to open anything.
     */
    companion object {
        const val KEY_TASK = "KEY_TASK"
        const val KEY_PROJECT = "KEY_PROJECT"
        const val KEY_DEPARTMENT = "KEY_DEPARTMENT"
    }
}
