/*
 * Turns a custom field list item into its name text, for use as a joinToString transform.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.addtask

import vn.com.cyretro.tms.entity.tasks.CustomFieldItemInList

object CustomFieldItemNameFormatter : (CustomFieldItemInList) -> CharSequence {
    override fun invoke(item: CustomFieldItemInList) = "${item.name}"
}
