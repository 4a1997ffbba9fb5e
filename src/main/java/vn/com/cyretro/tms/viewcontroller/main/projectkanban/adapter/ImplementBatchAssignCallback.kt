/*
 * Receives the result of a batch assignment started by ImplementBatchAssignAction. Both success
 * and failure dismiss the assignee dialog with dismissAllowingStateLoss and call hideDialog,
 * ending the wait begun by showDialog. On success the returned count fills the
 * success_assign_project_user text.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.adapter

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ImplementAndRelateDialog

class ImplementBatchAssignCallback(
    private val dialog: ImplementAndRelateDialog,
    private val holder: ItemCalendarViewHolder
) : ICallbackResponse<Int> {
    override fun onFail(error: String?) {
        // Only a non-null message is shown, in the holder's context or, when that is null, the
        // application instance.
        if (error != null) {
            MISACommon.showToastError(holder.context ?: TMSApplication.mInstance, error)
        }
        dialog.dismissAllowingStateLoss()
        holder.hideDialogListener.hideDialog()
    }

    // Rejections without a message and network errors arrive here.
    override fun onFail(error: Int) {
        onFail(TMSApplication.mInstance.getString(error))
    }

    override fun onSuccess(response: Int?) {
        // response.toString() turns a null count into the text null inside the message.
        MISACommon.showToastError(
            TMSApplication.mInstance,
            TMSApplication.mInstance.getString(
                R.string.success_assign_project_user,
                response.toString()
            )
        )
        dialog.dismissAllowingStateLoss()
        holder.hideDialogListener.hideDialog()
    }
}
