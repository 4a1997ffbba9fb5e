package vn.com.cyretro.tms.viewcontroller.main.projectkanban.adapter

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ImplementAndRelateDialog

/**
 * Both outcomes close the picker and hide the waiting indicator.
 */
class ImplementBatchAssignCallback(
    private val dialog: ImplementAndRelateDialog,
    private val holder: ItemCalendarViewHolder
) : ICallbackResponse<Int> {
    override fun onFail(error: String?) {
        dialog.dismissAllowingStateLoss()
        holder.hideDialogListener.hideDialog()
    }

    /**
     * The message carries the count returned by the server.
     */
    override fun onSuccess(response: Int?) {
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
