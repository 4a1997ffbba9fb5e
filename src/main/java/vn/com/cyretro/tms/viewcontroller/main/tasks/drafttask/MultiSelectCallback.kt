/*
 * Applies a multi-select custom field choice from a picker. The checked items become an ID string
 * on the field and a name string on the first matching displayed field. The callback then redraws
 * that adapter row and hands a CustomFieldUpdate to the listener's onCustomFieldLostFocus.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.drafttask

import vn.com.cyretro.tms.entity.enums.EnumCustomFieldDataType
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.CustomFieldItemInList
import vn.com.cyretro.tms.entity.tasks.CustomFieldUpdate

class MultiSelectCallback(
    private val customField: CustomField,
    private val task: DialogAddDraftTask,
    private val position: Int,
    private val listener : CustomFieldChangeListener,
) : (ArrayList<CustomFieldItemInList>?) -> Unit {
    override fun invoke(items: ArrayList<CustomFieldItemInList>?) {
        // Only checked items count, and a null list leaves this empty, so taskValueMultiID becomes
        // an empty string.
        val listMulti = arrayListOf<String>()
        items?.forEach {
            if (it.isCheck){
                listMulti.add(it.ID.toString())
            }
        }
        // For example, checked items with IDs 3 and 7 give "3;7".
        customField.taskValueMultiID = listMulti.joinToString(separator = ";")
        for (customFieldWithData in task.listConfigCustomViewForDisplay) {
            // Only the first entry with both MUTIL_SELECT type and this field's ID is updated,
            // because the break below ends the scan.
            if (customFieldWithData.dataType == EnumCustomFieldDataType.MUTIL_SELECT.value && customFieldWithData.customFieldID == customField.customFieldID) {
                val customFieldToSave = CustomFieldUpdate(
                    customFieldID = customFieldWithData.customFieldID ?: 0,
                    customFieldName = customFieldWithData.customFieldName ?: "",
                    currentDataType = EnumCustomFieldDataType.MUTIL_SELECT.value,
                    taskValue = if ((items?.count { it.isCheck } ?: 0) > 0) {
                        // Checked names are joined by semicolons, for example "Red;Blue". With
                        // nothing checked, or a null list, the value is an empty string.
                        items?.filter { it.isCheck }?.joinToString(
                            separator = ";",
                            transform = CustomFieldMultiSelectNameMapper
                        )
                    } else "",
                    permissions = customFieldWithData.permissions,
                    listDataInList = customFieldWithData.value,
                    isShow = true,
                    returnFormulaType = customFieldWithData.returnFormulaType,
                    permissionsView = customFieldWithData.permissionsView ?: "",
                    taskValueMultiID = customField.taskValueMultiID
                )
                // This is set before notifyItemChanged so the redrawn row shows the new value.
                customFieldWithData.customFieldValue = customFieldToSave.taskValue
                task.customFieldAdapter.notifyItemChanged(position)
                listener.onCustomFieldLostFocus(customFieldToSave)
                break
            }
        }
    }
}
