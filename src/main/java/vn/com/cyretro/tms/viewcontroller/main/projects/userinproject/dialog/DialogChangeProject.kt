/*
 * A dialog that edits a project's name and lets the user pick a department through
 * DialogChooseDepartment. Both edits stay in local fields until Save is pressed. Typing updates
 * projectNameV2 and turns Save on or off, and a pick from the chooser is stored in
 * pickedDepartment with hasPickedDepartment set. Save writes the name into project, copies any
 * picked department's ID and name into departmentEntity, passes that object to consumer and
 * dismisses. Cancel dismisses without changing project.
 */
package vn.com.cyretro.tms.viewcontroller.main.projects.userinproject.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager

import kotlinx.android.synthetic.main.dialog_change_project.*

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.extension.addTextChange
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.utils.keyboard.KeyboardVisibilityEvent
import vn.com.cyretro.tms.viewcontroller.main.dialogs.choosedepartment.DialogChooseDepartment

/**
 * consumer receives the same departmentEntity instance that Save mutates, or null when no
 * department was given.
 */
class DialogChangeProject(var project: Project?, var departmentEntity: DataDepartmentEntity?, var consumer: ((DataDepartmentEntity?) -> Unit)? = null) : BaseDialogFragment() {
    /**
     * Built only when both parentID and a non-empty parentName exist, then handed to the chooser.
     */
    var parentDepartment: DataDepartmentEntity? = null
    /**
     * Holds the name being edited, starting from the project's name when the dialog is
     * constructed.
     */
    var projectNameV2: String? = project?.projectName
    private var pickedDepartment: DataDepartmentEntity? = null
    /**
     * Tracks whether a pick happened, even if the picked entity is null; in that case Save writes
     * a null ID and name.
     */
    private var hasPickedDepartment = false
    override fun getLayoutId(): Int {
        return R.layout.dialog_change_project
    }

    override fun initView(view: View) {
    }

    override fun getLayoutWidth(): Int {
        return MISACommon.getScreenWidth(requireContext()) -
                resources.getDimensionPixelOffset(R.dimen._50sdp)
    }

    private fun enableEditText() {
        // Save is disabled whenever the field is empty, for example after the text is cleared, and
        // the 0.5 alpha greys it out.
        if (edNameDepartment.text.isNullOrEmpty()) {
            tvSave.isEnabled = false
            tvSave.alpha = 0.5f
        } else {
            tvSave.isEnabled = true
            tvSave.alpha = 1f
        }
    }

    private fun hideKeyboard() {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // toggleSoftInput flips the keyboard state, so onDismiss calls this only after checking
        // that the keyboard is visible.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        //check dong mo ban phim
        if (KeyboardVisibilityEvent.isKeyboardVisible(requireActivity())) {
            hideKeyboard()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any setup failure goes to handleException, and listeners after the failing step stay
        // unattached.
        try {
            //lay phong ban cha nhe
            if (departmentEntity?.parentID != null && !departmentEntity?.parentName.isNullOrEmpty()) {
                parentDepartment = DataDepartmentEntity(parentID = departmentEntity?.parentID, parentName = departmentEntity?.parentName)
            }
            // The text is set before the listener is attached, so the initial fill skips it and
            // enableEditText is called directly.
            edNameDepartment.setText(projectNameV2)
            enableEditText()
            setTextParentDepartment()

            /*
            binding: edNameDepartment
            param: editable
            describe: thay doi string
            */
            edNameDepartment.addTextChange {
                enableEditText()
                projectNameV2 = it.toString()
            }

            /*
            binding: tvCancel
            param: view
            describe: dong dialog
            */
            tvCancel.onClick {
                projectNameV2 = project?.projectName
                dismissAllowingStateLoss()
            }

            /*
            binding: rlKanban
            param: view
            describe: hien thi dialog chon phong ban
            */
            rlKanban.onClick {
                // The chooser preselects the last pick if there is one, and otherwise the original
                // department.
                DialogChooseDepartment(
                    parentDepartment,
                    false,
                    if (hasPickedDepartment) pickedDepartment else departmentEntity,
                    { entity ->
                        pickedDepartment = entity
                        hasPickedDepartment = true
                        setTextParentDepartment()
                    }).show(parentFragmentManager, null)
            }

            /*
            binding: tvSave
            param: view
            describe: sua project
            */
            tvSave.onClick {
                project?.projectName = projectNameV2
                // Any department picked in the chooser is written into departmentEntity only here.
                if (hasPickedDepartment) {
                    departmentEntity?.departmentID = pickedDepartment?.departmentID
                    departmentEntity?.departmentName = pickedDepartment?.departmentName
                }
                consumer?.invoke(departmentEntity)
                dismissAllowingStateLoss()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /*
    describe: hien thi ten phong ban
    */
    private fun setTextParentDepartment() {
        // The label prefers the picked department's name over the original one.
        tvNameKanban.text = if (hasPickedDepartment) pickedDepartment?.departmentName else departmentEntity?.departmentName
    }
}
