/*
 * Forwards a click on a table custom field to the adapter's callback as a clickTable request for
 * the bound field.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters

import android.view.View
import vn.com.cyretro.tms.entity.tasks.CustomField

class ClickTableListener(val adapter: CustomFieldAdapter, val customField: CustomField) : (View) -> Unit {
    fun onClick(view: View) {
        (adapter?.adapterCallback)?.clickTable(customField)
    }

    override fun invoke(view: View) {
        onClick(view)
    }
}
