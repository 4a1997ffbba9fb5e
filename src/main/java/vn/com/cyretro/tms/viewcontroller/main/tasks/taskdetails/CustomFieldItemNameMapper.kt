/*
 * Turns a custom-field list item into its name as text, for places that need a CharSequence label.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.entity.tasks.CustomFieldItemInList

object CustomFieldItemNameMapper : (CustomFieldItemInList) -> CharSequence {
    override fun invoke(item: CustomFieldItemInList): CharSequence =
        item.name.toString()
}
