/*
 * Applies a multi-select pick to one custom field. The IDs of the checked items go into the
 * field's taskValueMultiID. The matching multi-select entry in the dialog's display config
 * receives the names of the checked items as its value. That row is redrawn and the update is
 * handed to the lost-focus listener.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.addtask

import vn.com.cyretro.tms.entity.enums.EnumCustomFieldDataType
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.CustomFieldItemInList
import vn.com.cyretro.tms.entity.tasks.CustomFieldUpdate

class MultiSelectCallback(
    private val field: CustomField,
    private val task: DialogAddTask,
    private val position: Int,
    private val listener: CustomFieldLostFocusListener
) {
    fun onMultiItemsSelected(list: ArrayList<CustomFieldItemInList>?) {
        val listMultiSelectId = arrayListOf<String>()
        list?.forEach {
            if (it.isCheck) {
                listMultiSelectId.add("${it.ID}")
            }
        }
        // For items A (ID 1, checked), B (ID 2) and C (ID 3, checked), this gives "1;3". A null or
        // all-unchecked list gives an empty string.
        val ids = listMultiSelectId.joinToString(";")
        field.taskValueMultiID = ids
        for (element in task.listConfigCustomViewForDisplay) {
            if (element.dataType == EnumCustomFieldDataType.MUTIL_SELECT.value) {
                if (element.customFieldID == field.customFieldID) {
                    // taskValue joins the checked names with ";", giving "A;C" in that example. It
                    // is empty when nothing is checked or the list is null.
                    val customFieldUpdate = CustomFieldUpdate(
                        customFieldID = element.customFieldID ?: 0,
                        customFieldName = element.customFieldName.orEmpty(),
                        currentDataType = EnumCustomFieldDataType.MUTIL_SELECT.value,
                        taskValue = list?.filter { it.isCheck }
                            ?.takeIf { it.isNotEmpty() }
                            ?.joinToString(
                                ";",
                                transform = CustomFieldItemNameFormatter
                            ).orEmpty(),
                        permissions = element.permissions,
                        permissionsView = element.permissionsView.orEmpty(),
                        returnFormulaType = element.returnFormulaType,
                        listDataInList = element.value,
                        isShow = true,
                        taskValueMultiID = field.taskValueMultiID
                    )
                    element.customFieldValue = customFieldUpdate.taskValue
                    task.customFieldAdapter.notifyItemChanged(position)
                    listener.onCustomFieldLostFocus(customFieldUpdate)
                    // Only the first config entry with this ID is updated.
                    break
                }
            }
        }

    }
}
