/*
 * On click, removes a chosen option from a multi-select custom field. It unchecks the option in
 * the shared options list, then passes the whole list, the field and the current row position to
 * removeMutilSelect.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters

import android.view.View
import java.util.ArrayList
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.CustomFieldItemInList

class RemoveMultiSelectListener(val items: ArrayList<CustomFieldItemInList>, val adapter: CustomFieldAdapter, val customField:CustomField, val holder:CustomFieldAdapter.ViewHolder, val item: CustomFieldItemInList) : (View) -> Unit {
    fun onClick(view: View) {
        // Matches by id, so every entry sharing the removed item's id is unchecked. Entries stay
        // in the list.
        for (vItem in items) {
            if (vItem.id == item.id) {
                vItem.check = false
            }
        }
        (adapter?.adapterCallback)?.removeMutilSelect(
            items,
            customField!!,
            holder.adapterPosition
        )
    }

    override fun invoke(view: View) {
        onClick(view)
    }
}
