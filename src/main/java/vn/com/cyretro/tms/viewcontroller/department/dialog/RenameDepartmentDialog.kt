/*
 * Prefills the field with the department's name. On Save it trims the text and either reports it
 * straight to the consumer, when no department was given, or saves it to the server first. The
 * consumer runs only after a successful save or in the no-department case. A failure keeps the
 * dialog open with an error toast.
 */
package vn.com.cyretro.tms.viewcontroller.department.dialog

import android.view.View
import android.widget.EditText
import android.widget.TextView
import de.greenrobot.event.EventBus
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseDialogFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.eventbus.ChangeDepartmentNameSuccess
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

/**
 * Asks for a department's new name. With a department it saves the name (Department/save, state
 * 2 = edit) and posts ChangeDepartmentNameSuccess; the consumer gets the saved name.
 */
class RenameDepartmentDialog : BaseDialogFragment() {

    private var department: DataDepartmentEntity? = null
    private var consumer: ((String) -> Unit)? = null

    companion object {
        fun newInstance(
            department: DataDepartmentEntity? = null,
            consumer: ((String) -> Unit)? = null
        ): RenameDepartmentDialog {
            val dialog = RenameDepartmentDialog()
            dialog.department = department
            dialog.consumer = consumer
            return dialog
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_rename_department

    override fun getLayoutWidth(): Int {
        // Seven eighths of the screen width, e.g. 945 px on a 1080 px screen.
        return MISACommon.getScreenWidth(requireContext()) * 7 / 8
    }

    override fun initView(view: View) {
        val edtName = view.findViewById<EditText>(R.id.edtDepartmentName)
        edtName.setText(department?.departmentName ?: "")
        // Puts the cursor after the prefilled name.
        edtName.setSelection(edtName.text.length)
        view.findViewById<TextView>(R.id.tvCancel).onClick {
            dismissAllowingStateLoss()
        }
        view.findViewById<TextView>(R.id.tvSave).onClick {
            val name = edtName.text.toString().trim()
            // Text made only of spaces is trimmed to empty and rejected.
            if (name.isEmpty()) {
                showToastError(getString(R.string.input_department_name))
            } else {
                save(name)
            }
        }
    }

    private fun save(name: String) {
        val entity = department
        if (entity == null) {
            consumer?.invoke(name)
            dismissAllowingStateLoss()
            return
        }
        showDialogLoading()
        // The entity is changed in place before the request, so the caller's object holds the new
        // name and state 2 even if the save fails.
        entity.departmentName = name
        entity.state = 2
        model.async(compositeDisposable, apiService.saveDepartment(entity),
            object : ICallbackResponse<DataDepartmentEntity> {
                override fun onSuccess(response: DataDepartmentEntity?) {
                    hideDialogLoading()
                    // The response body is not read; the event and the consumer both get the name
                    // typed here.
                    EventBus.getDefault().post(ChangeDepartmentNameSuccess(name))
                    consumer?.invoke(name)
                    dismissAllowingStateLoss()
                }

                override fun onFail(error: String?) {
                    hideDialogLoading()
                    // A null error text falls back to the generic application error.
                    showToastError(error ?: getString(R.string.ApplicationError))
                }
            })
    }
}
