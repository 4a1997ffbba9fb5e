/*
 * Turns a custom field list item into its name as text; MultiSelectCallback uses it to join
 * checked names.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.drafttask

import vn.com.cyretro.tms.entity.tasks.CustomFieldItemInList

object CustomFieldMultiSelectNameMapper : (CustomFieldItemInList) -> CharSequence {
    override fun invoke(item: CustomFieldItemInList): CharSequence = item.name.toString()
}
