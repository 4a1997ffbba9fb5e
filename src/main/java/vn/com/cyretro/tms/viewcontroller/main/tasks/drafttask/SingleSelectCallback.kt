/*
 * Applies a single-select custom field choice. For each displayed LIST field whose ID equals
 * fieldId, it stores the first checked item as JSON, redraws the adapter row at position and
 * passes a CustomFieldUpdate to the listener. The scan continues past a match.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.drafttask

import com.google.gson.Gson
import vn.com.cyretro.tms.entity.enums.EnumCustomFieldDataType
import vn.com.cyretro.tms.entity.tasks.CustomFieldItemInList
import vn.com.cyretro.tms.entity.tasks.CustomFieldUpdate

class SingleSelectCallback(
    private val task: DialogAddDraftTask,
    private val fieldId: Int,
    private val position: Int,
    private val listener : CustomFieldChangeListener,
) : (ArrayList<CustomFieldItemInList>?) -> Unit {
    override fun invoke(items: ArrayList<CustomFieldItemInList>?) {
        for (customField in task.listConfigCustomViewForDisplay) {
            if (customField.dataType == EnumCustomFieldDataType.LIST.value) {
                if (customField.customFieldID == fieldId) {
                    // listCustomFieldItemInList must be non-null here or !! throws. Fields that
                    // have no items for this ID are skipped.
                    if (task.listCustomFieldItemInList!!.none { it.customFieldId == fieldId }) continue
                    // With item A unchecked and items B and C checked, only B is serialized; no
                    // checked item, or a null list, gives an empty string.
                    val jsonSingle = if ((items?.count { it.isCheck } ?: 0) > 0) {
                        Gson().toJson(items?.first { it.isCheck })
                    } else ""
                    val customFieldToSave = CustomFieldUpdate(
                        customFieldID = customField.customFieldID ?: 0,
                        customFieldName = customField.customFieldName ?: "",
                        currentDataType = EnumCustomFieldDataType.LIST.value,
                        taskValue = jsonSingle
                    )
                    customField.customFieldValue = customFieldToSave.taskValue
                    // Redraws the row at the constructor's position, not at the loop index.
                    task.customFieldAdapter.notifyItemChanged(position)
                    listener.onCustomFieldLostFocus(customFieldToSave)
                }
            }
        }
    }
}
