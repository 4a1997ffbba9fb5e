/*
 * Shows a dialog that edits either a project's name and department or a department's name and
 * parent department, depending on isFromUserInProject. onViewCreated fills the title, labels and
 * name field for the chosen mode, then wires Cancel, the department row and Save. The row opens
 * DialogChooseDepartment, whose callback updates departmentEntity and parentDepartment and then
 * refreshes the row label. Save hands the result to consumer and closes the dialog. Both label
 * helpers read departmentEntity, so they show correct text only after that field has been updated.
 */
package vn.com.cyretro.tms.viewcontroller.department.memberindepartment

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.extension.addTextChange
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.viewcontroller.main.dialogs.choosedepartment.DialogChooseDepartment

/**
 * Inputs arrive as constructor properties rather than fragment arguments. consumer is called only
 * from Save: in project mode it receives the picked department, and in department mode it receives
 * the caller's original object after the edits are copied into it.
 */
class DialogChooseParentDepartment(
    var isFromUserInProject: Boolean = false,
    var project: Project? = null,
    var departmentEntity: DataDepartmentEntity? = null,
    var consumer: ((DataDepartmentEntity?) -> Unit)? = null
) : BaseDialogFragment() {
    /**
     * Current parent passed to the picker as its selection. It is built only when parentID is
     * non-null and parentName is non-empty, so a parentID with an empty name leaves it null.
     */
    var parentDepartment: DataDepartmentEntity? = null
    /**
     * Draft project name, read from project once when the dialog is constructed. Cancel resets it
     * from project and Save writes it back into project.
     */
    var projectNameV2: String? = project?.projectName
    /**
     * Keeps Save disabled and at half opacity while the name field is empty. It runs once after
     * the field is filled and again on every text change.
     */
    private fun enableEditText() {
        if (requireView().findViewById<AppCompatEditText>(R.id.edNameDepartment).text.isNullOrEmpty()) {
            requireView().findViewById<AppCompatTextView>(R.id.tvSave).isEnabled = false
            requireView().findViewById<AppCompatTextView>(R.id.tvSave).alpha = 0.5f
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tvSave).isEnabled = true
            requireView().findViewById<AppCompatTextView>(R.id.tvSave).alpha = 1f
        }
    }

    private fun hideKeyboard() {
        val imm: InputMethodManager =
            activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
    }

    /**
     * Shows departmentEntity's own name on the row, or the no-selection text when it or its name
     * is null.
     */
    internal fun setTextNameProject() {
        requireView().findViewById<AppCompatTextView>(R.id.tvNameKanban)
            .text = departmentEntity?.departmentName ?: getString(R.string.no_select_department)
    }

    /**
     * Does nothing when view is null, which happens when the dialog is dismissed after its view is
     * gone.
     */
    fun hideSoftKeyboard(view: View?, context: Context) {
        if (view != null) {
            val inputMethodManager = context.getSystemService(
                Context.INPUT_METHOD_SERVICE
            ) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Covers back presses and outside taps, which bypass the Cancel and Save handlers that hide
     * the keyboard themselves.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        hideSoftKeyboard(view, mActivity)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Re-created by the system, the dialog has lost its department and consumer, so Save could
        // not deliver the change: it closes instead.
        if (savedInstanceState != null) dismissAllowingStateLoss()
        // Any exception during setup goes to MISACommon.handleException, so the remaining steps
        // are skipped and the dialog stays partly wired.
        try {
            if (departmentEntity?.parentID != null && departmentEntity?.parentName.isNullOrEmpty()
                    .not()
            ) {
                parentDepartment = DataDepartmentEntity(
                    parentID = departmentEntity?.parentID,
                    parentName = departmentEntity?.parentName
                )
            }
            // The parent row and its caption appear only when a department was supplied.
            if (departmentEntity != null) {
                requireView().findViewById<AppCompatTextView>(R.id.tvNameChooseDepartment).visible()
                requireView().findViewById<RelativeLayout>(R.id.rlKanban).visible()
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.tvNameChooseDepartment).gone()
                requireView().findViewById<RelativeLayout>(R.id.rlKanban).gone()
            }
            if (isFromUserInProject) {
                requireView().findViewById<AppCompatTextView>(R.id.tvNameProject)
                    .text = getString(R.string.name_department)
                requireView().findViewById<AppCompatTextView>(R.id.tvRedStart).visibility =
                    View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tvNameChooseDepartment).text =
                    getString(R.string.add_project_department)
                requireView().findViewById<AppCompatTextView>(R.id.tvTitleDialog).text =
                    getString(R.string.setting_project)
                requireView().findViewById<AppCompatEditText>(R.id.edNameDepartment)
                    .setText(projectNameV2)
                enableEditText()
                if (parentDepartment?.departmentID != null) {
                    setTextParentDepartment()
                } else {
                    setTextNameProject()
                }
                // The listener is attached after setText, so filling the field above does not run
                // it.
                requireView().findViewById<AppCompatEditText>(R.id.edNameDepartment)
                    .addTextChange {
                        enableEditText()
                        projectNameV2 = it.toString()
                    }
                requireView().findViewById<AppCompatTextView>(R.id.tvCancel).onClick {
                    projectNameV2 = project?.projectName
                    hideSoftKeyboard(view, mActivity)
                    dismissAllowingStateLoss()
                }
                requireView().findViewById<RelativeLayout>(R.id.rlKanban).onClick {
                    // The picked entity replaces departmentEntity as a whole. parentDepartment is
                    // overwritten only when the pick has a parent with a non-empty name; otherwise
                    // it keeps its earlier value.
                    DialogChooseDepartment(
                        departmentEntity,
                        false,
                        parentDepartment,
                        { entity: DataDepartmentEntity? ->
                            departmentEntity = entity
                            if (departmentEntity?.parentID != null && departmentEntity?.parentName.isNullOrEmpty()
                                    .not()
                            ) {
                                parentDepartment = DataDepartmentEntity(
                                    parentID = departmentEntity?.parentID,
                                    parentName = departmentEntity?.parentName
                                )
                            }
                            if (parentDepartment?.departmentID != null) {
                                setTextParentDepartment()
                            } else {
                                setTextNameProject()
                            }
                        })
                        .show(parentFragmentManager, null)
                }
                requireView().findViewById<AppCompatTextView>(R.id.tvSave).onClick {
                    // Only Save moves the draft into the caller's project object.
                    project?.projectName = projectNameV2
                    hideSoftKeyboard(view, mActivity)
                    consumer?.invoke(departmentEntity)
                    dismissAllowingStateLoss()
                }
            } else {
                // The dialog edits a copy, so Cancel or back leaves the caller's department as it
                // was; Save writes the name and parent back into the caller's object.
                val original = departmentEntity
                departmentEntity = departmentEntity?.copy()
                requireView().findViewById<AppCompatTextView>(R.id.tvNameProject)
                    .text = getString(R.string.input_department_name)
                requireView().findViewById<AppCompatTextView>(R.id.tvRedStart).visibility =
                    View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.tvNameChooseDepartment).text =
                    getString(R.string.choose_department_parent)
                requireView().findViewById<AppCompatTextView>(R.id.tvTitleDialog).text =
                    getString(R.string.setting_department)
                requireView().findViewById<AppCompatEditText>(R.id.edNameDepartment)
                    .setText(departmentEntity?.departmentName)
                enableEditText()
                // Chooses which label fills the row: the parent's name when one is known,
                // otherwise the department's own name.
                if (parentDepartment?.parentID != null) {
                    setTextParentDepartment()
                } else {
                    setTextNameProject()
                }
                requireView().findViewById<AppCompatEditText>(R.id.edNameDepartment)
                    .addTextChange {
                        enableEditText()
                        // Writes into the dialog's copy; only Save carries it to the caller.
                        departmentEntity?.departmentName = it.toString()
                    }
                requireView().findViewById<AppCompatTextView>(R.id.tvCancel).onClick {
                    hideSoftKeyboard(view, mActivity)
                    dismissAllowingStateLoss()
                }
                requireView().findViewById<RelativeLayout>(R.id.rlKanban).onClick {
                    DialogChooseDepartment(
                        departmentEntity,
                        false,
                        parentDepartment,
                        { entity: DataDepartmentEntity? ->
                            // The picked department becomes the parent of the one being set up.
                            departmentEntity?.parentID = entity?.departmentID
                            departmentEntity?.parentName = entity?.departmentName
                            if (departmentEntity?.parentID != null && departmentEntity?.parentName.isNullOrEmpty()
                                    .not()
                            ) {
                                // departmentID is set to the parent's id so that the check below
                                // sees a selection. The next picker also receives it as the
                                // current choice.
                                parentDepartment = DataDepartmentEntity(
                                    departmentID = departmentEntity?.parentID,
                                    parentID = departmentEntity?.parentID,
                                    parentName = departmentEntity?.parentName
                                )
                            }
                            if (parentDepartment?.departmentID != null) {
                                setTextParentDepartment()
                            } else {
                                setTextNameProject()
                            }
                        })
                        .show(parentFragmentManager, null)
                }
                requireView().findViewById<AppCompatTextView>(R.id.tvSave).onClick {
                    hideSoftKeyboard(view, mActivity)
                    // Save copies back only the name, parentID and parentName; other fields of the
                    // caller's object stay as they were. Example: renaming "Sales" to "Sales A"
                    // and picking "HQ" sets original.departmentName to "Sales A",
                    // original.parentName to "HQ" and original.parentID to HQ's departmentID.
                    original?.departmentName = departmentEntity?.departmentName
                    original?.parentID = departmentEntity?.parentID
                    original?.parentName = departmentEntity?.parentName
                    consumer?.invoke(original)
                    dismissAllowingStateLoss()
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }


    /**
     * Shows departmentEntity's parentName, not parentDepartment's, falling back to the
     * no-selection text when it is null.
     */
    internal fun setTextParentDepartment() {
        requireView().findViewById<AppCompatTextView>(R.id.tvNameKanban)
            .text = departmentEntity?.parentName ?: getString(R.string.no_select_department)
    }

    override fun getLayoutId(): Int = R.layout.dialog_choose_parent_department

    /**
     * Dialog width is the screen width minus a 50sdp margin.
     */
    override fun getLayoutWidth(): Int =
        MISACommon.getScreenWidth(requireContext()) - resources.getDimensionPixelOffset(R.dimen._50sdp)

    /**
     * Left empty because all setup runs in onViewCreated through requireView.
     */
    override fun initView(view: View) {

    }
}
