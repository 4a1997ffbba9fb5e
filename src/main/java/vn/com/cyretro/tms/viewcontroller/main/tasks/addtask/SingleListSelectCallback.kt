/*
 * Applies a single-choice pick to a LIST-type custom field. The first checked item becomes the
 * value of the matching display config entry, serialized as JSON, or an empty string when nothing
 * is checked. That row is redrawn and the update is passed to the lost-focus listener.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.addtask

import com.google.gson.Gson
import vn.com.cyretro.tms.entity.enums.EnumCustomFieldDataType
import vn.com.cyretro.tms.entity.tasks.CustomFieldItemInList
import vn.com.cyretro.tms.entity.tasks.CustomFieldUpdate

class SingleListSelectCallback(
    private val task: DialogAddTask,
    private val fieldId: Int,
    private val position: Int,
    private val listener: CustomFieldLostFocusListener
) {
    fun onSingleItemSelected(list: ArrayList<CustomFieldItemInList>?) {
        for (element in task.listConfigCustomViewForDisplay) {
            if (element.dataType == EnumCustomFieldDataType.LIST.value) {
                if (element.customFieldID == fieldId) {
                    // The update happens only if listCustomFieldItemInList is non-null here and
                    // holds an entry with the same custom field ID. The entry itself is never
                    // read.
                    for (data in task.listCustomFieldItemInList!!) {
                        if (data.customFieldId == fieldId) {
                            val customFieldUpdate = CustomFieldUpdate(
                                customFieldID = element.customFieldID ?: 0,
                                customFieldName = element.customFieldName.orEmpty(),
                                currentDataType = EnumCustomFieldDataType.LIST.value,
                                taskValue = if ((list?.count { it.isCheck } ?: 0) > 0) Gson().toJson(
                                    list?.firstOrNull { it.isCheck }
                                ) else "",
                            )
                            element.customFieldValue = customFieldUpdate.taskValue
                            task.customFieldAdapter.notifyItemChanged(position)
                            listener.onCustomFieldLostFocus(customFieldUpdate)
                            // This break leaves only the inner loop, so the outer loop keeps
                            // scanning the remaining config entries.
                            break
                        }
                    }
                }
            }
        }
    }
}
