/*
 * Stores a member selection on one custom field of the draft-task dialog as JSON, redraws that
 * field's row, and merges an update entry for the field into the dialog's pending update list.
 * Each invoke, taken as a callback with the selected members, repeats the whole sequence.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.drafttask

import com.google.gson.Gson
import vn.com.cyretro.tms.entity.enums.EnumCustomFieldDataType
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.CustomFieldUpdate

class CustomFieldMembersUpdater(private val customField: CustomField, private val task: DialogAddDraftTask, private val position: Int): (ArrayList<Member>) -> Unit {

    override fun invoke(selectedMembers: ArrayList<Member>) {
        updateCustomFieldMembers(selectedMembers)
    }

    private fun updateCustomFieldMembers(members: ArrayList<Member>) {
        customField.customFieldValue = Gson().toJson(members)
        task.customFieldAdapter.notifyItemChanged(position)

        // A missing id falls back to 0 and a missing data type to the TEXT value, so the entry can
        // always be built.
        val currentCustomFieldUpdate = CustomFieldUpdate(
            customField.customFieldID ?: 0,
            customField.customFieldName,
            customField.dataType ?: EnumCustomFieldDataType.TEXT.value,
            customField.customFieldValue
        )

        if (task.listCustomFieldWithDataForUpdate == null) {
            task.listCustomFieldWithDataForUpdate = arrayListOf()
        }

        when {
            task.listCustomFieldWithDataForUpdate.isNullOrEmpty() -> {
                task.listCustomFieldWithDataForUpdate?.add(currentCustomFieldUpdate)
            }

            else -> {
                // return@forEach skips to the next element, while the plain return after add
                // leaves the method, so the list is never iterated after it grows. For example,
                // with entries for ids 3 and 5 and a new id of 5: if isExist reports a match while
                // at id 3, the loop moves on, and the entry for id 5 gets the new value.
                task.listCustomFieldWithDataForUpdate!!.forEach {
                    when {
                        it.customFieldID == currentCustomFieldUpdate.customFieldID -> {
                            it.taskValue = currentCustomFieldUpdate.taskValue
                            return@forEach
                        }

                        !task.isExist(
                            currentCustomFieldUpdate,
                            task.listCustomFieldWithDataForUpdate
                        ) -> {
                            task.listCustomFieldWithDataForUpdate?.add(currentCustomFieldUpdate)
                            return
                        }

                        else -> return@forEach
                    }
                }
            }
        }
    }

}
