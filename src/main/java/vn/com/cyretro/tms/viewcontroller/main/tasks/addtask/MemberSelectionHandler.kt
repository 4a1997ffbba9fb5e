/*
 * Receives the members chosen for a custom field, stores them as JSON on the field, refreshes the
 * whole adapter and records a CustomFieldUpdate in owner.listCustomFieldWithDataForUpdate. The
 * merge mirrors onCustomFieldLostFocus, but only taskValue is overwritten and no normalisation
 * runs.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.addtask

import com.google.gson.Gson
import vn.com.cyretro.tms.entity.enums.EnumCustomFieldDataType
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.CustomFieldUpdate

class MemberSelectionHandler(
    private val customField: CustomField,
    private val owner: DialogAddTask
) : (ArrayList<Member>) -> Unit {

    override fun invoke(it: ArrayList<Member>) {
        customField.customFieldValue = Gson().toJson(it)
        owner.customFieldAdapter.notifyDataSetChanged()

        // A field without a data type is recorded as TEXT, and a null ID becomes 0.
        val customFieldUpdate = CustomFieldUpdate(
            customFieldID = customField.customFieldID ?: 0,
            customFieldName = customField.customFieldName,
            currentDataType = customField.dataType ?: EnumCustomFieldDataType.TEXT.value,
            taskValue = customField.customFieldValue
        )

        if (owner.listCustomFieldWithDataForUpdate == null) {
            owner.listCustomFieldWithDataForUpdate = arrayListOf()
        }

        if (owner.listCustomFieldWithDataForUpdate?.isNotEmpty() == true) {
            // An existing entry for the field receives the new JSON. Otherwise, at a non-matching
            // entry, the update is appended when owner.isExist reports it absent, and the loop
            // breaks before the iterator advances.
            for (update in owner.listCustomFieldWithDataForUpdate!!) {
                if (update.customFieldID == customFieldUpdate.customFieldID) {
                    update.taskValue = customFieldUpdate.taskValue
                } else {
                    if (!owner.isExist(customFieldUpdate, owner.listCustomFieldWithDataForUpdate)) {
                        owner.listCustomFieldWithDataForUpdate?.add(customFieldUpdate)
                        break
                    }
                }
            }
        } else {
            owner.listCustomFieldWithDataForUpdate?.add(customFieldUpdate)
        }
    }
}
