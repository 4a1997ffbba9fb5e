/*
 * Saves the organizations picked for a custom field. The list is stored as JSON on the field and
 * every adapter row is redrawn. A CustomFieldUpdate is then merged into the dialog's
 * listCustomFieldWithDataForUpdate, which is created first when it is null.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.drafttask

import com.google.gson.Gson
import vn.com.cyretro.tms.entity.OrganizationEntity
import vn.com.cyretro.tms.entity.enums.EnumCustomFieldDataType
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.CustomFieldUpdate

class OrganizationFieldCallback(
    private val customField: CustomField,
    private val task: DialogAddDraftTask
) : (ArrayList<OrganizationEntity>?) -> Unit {
    override fun invoke(organizations: ArrayList<OrganizationEntity>?) {
        // A null list serializes to the JSON text null.
        customField.customFieldValue = Gson().toJson(organizations)
        task.customFieldAdapter.notifyDataSetChanged()
        val customFieldToSave = CustomFieldUpdate(
            customFieldID = customField.customFieldID ?: 0,
            customFieldName = customField.customFieldName,
            currentDataType = customField.dataType ?: EnumCustomFieldDataType.TEXT.value,
            taskValue = customField.customFieldValue,
        )
        if (task.listCustomFieldWithDataForUpdate == null) {
            task.listCustomFieldWithDataForUpdate = ArrayList()
        }
        // An empty list gets the update added directly, since the loop below would not run.
        if (task.listCustomFieldWithDataForUpdate.isNullOrEmpty()) {
            task.listCustomFieldWithDataForUpdate?.add(customFieldToSave)
        } else {
            // An entry with the same ID gets its value replaced. A differing entry triggers an
            // isExist check, and if that reports the update as absent, the update is appended and
            // the break stops iteration before the changed list is read again.
            for (i in task.listCustomFieldWithDataForUpdate!!) {
                if (i.customFieldID == customFieldToSave.customFieldID) {
                    i.taskValue = customFieldToSave.taskValue
                } else{
                    if (!task.isExist(customFieldToSave, task.listCustomFieldWithDataForUpdate)) {
                        task.listCustomFieldWithDataForUpdate?.add(customFieldToSave)
                        break
                    }
                }
            }
        }
    }
}
