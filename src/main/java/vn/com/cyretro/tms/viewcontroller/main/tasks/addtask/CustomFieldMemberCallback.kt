/*
 * Stores a picked member list on a custom field as Gson JSON and redraws the dialog's whole custom
 * field list. It then merges an update record into the dialog's pending update list, creating that
 * list first if it is null.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.addtask

import com.google.gson.Gson
import vn.com.cyretro.tms.entity.OrganizationEntity
import vn.com.cyretro.tms.entity.enums.EnumCustomFieldDataType
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.CustomFieldUpdate

class CustomFieldMemberCallback(
    private val field: CustomField,
    private val task: DialogAddTask
) {
    fun onMembersSelected(list: ArrayList<OrganizationEntity>?) {
        field.customFieldValue = Gson().toJson(
            list
        )
        task.customFieldAdapter.notifyDataSetChanged()
        // A missing ID falls back to 0, and a missing data type falls back to the TEXT value.
        val customFieldUpdate = CustomFieldUpdate(
            customFieldID = field.customFieldID ?: 0,
            customFieldName = field.customFieldName,
            currentDataType = field.dataType ?: EnumCustomFieldDataType.TEXT.value,
            taskValue = field.customFieldValue
        )
        if (task.listCustomFieldWithDataForUpdate == null) {
            task.listCustomFieldWithDataForUpdate = arrayListOf()
        }
        if (task.listCustomFieldWithDataForUpdate.isNullOrEmpty()) {
            task.listCustomFieldWithDataForUpdate?.add(customFieldUpdate)
        } else {
            // An entry with the same ID takes the new value. Otherwise, the first entry for which
            // the isExist check fails triggers an add, and the return leaves forEach at once so
            // the list that just grew is not iterated further.
            task.listCustomFieldWithDataForUpdate!!.forEach {
                if (it.customFieldID == customFieldUpdate.customFieldID) {
                    it.taskValue = customFieldUpdate.taskValue
                } else if (!task.isExist(customFieldUpdate, task.listCustomFieldWithDataForUpdate)) {
                    task.listCustomFieldWithDataForUpdate?.add(customFieldUpdate)
                    return
                }
            }
        }
    }
}
