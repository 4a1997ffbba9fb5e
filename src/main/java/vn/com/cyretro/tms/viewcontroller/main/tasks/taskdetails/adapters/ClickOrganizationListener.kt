/*
 * Handles a click on an organization custom field. Without edit permission it shows a warning
 * through the adapter callback; with permission it asks the callback to open organization
 * selection for this field and row.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters

import android.view.View
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.tasks.CustomField

class ClickOrganizationListener(val customField: CustomField, val adapter: CustomFieldAdapter, val holder:CustomFieldAdapter.ViewHolder) : (View) -> Unit {
    fun onClick(view: View) {
        // The permission check uses the adapter's task data. holder.adapterPosition is read at
        // click time, so it gives the row's current position, not its position at binding.
        if (!MISACommon.checkPerEditCustomFieldInTask(customField, adapter?.taskData)) {
            (adapter?.adapterCallback)?.showPermissionWarning()
        } else {
            (adapter?.adapterCallback)?.clickOrganization(
                customField,
                holder.adapterPosition
            )
        }
    }

    override fun invoke(view: View) {
        onClick(view)
    }
}
