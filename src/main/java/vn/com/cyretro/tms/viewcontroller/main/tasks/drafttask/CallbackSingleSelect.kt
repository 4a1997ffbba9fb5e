package vn.com.cyretro.tms.viewcontroller.main.tasks.drafttask

import vn.com.cyretro.tms.entity.tasks.CustomFieldItemInList

/**
 * Result of the single-select list dialog: the dialog hands back its whole list after a tap, and
 * the one item left checked (or null when the tap unchecked it) goes to callBackSingleSelect.
 */
interface CallbackSingleSelect : (ArrayList<CustomFieldItemInList>) -> Unit {
    fun callBackSingleSelect(item: CustomFieldItemInList?)

    override fun invoke(list: ArrayList<CustomFieldItemInList>) {
        callBackSingleSelect(list.firstOrNull { it.isCheck })
    }
}
