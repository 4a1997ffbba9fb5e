/*
 * Applies a member selection to a custom field. The members are stored as JSON in the field's
 * value, the matching list row is redrawn, and the change is then sent through the fragment.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import com.google.gson.Gson

import java.util.ArrayList

import vn.com.cyretro.tms.entity.enums.EnumCustomFieldDataType
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.CustomFieldUpdate

class CustomFieldUpdateCallback(
    private val customField: CustomField,
    private val fragment: TaskDetailFragment,
    private val position: Int
) : (ArrayList<Member>) -> Unit {
    fun updateCustomFieldValue(members: ArrayList<Member>) {
        customField.customFieldValue = Gson().toJson(members)
        fragment.customFieldAdapter.notifyItemChanged(position)
        // A missing field ID falls back to 0 and a missing data type falls back to the text type,
        // so the update object always gets both values.
        fragment.postCustomField(
            CustomFieldUpdate(
                customField.customFieldID ?: 0,
                customField.customFieldName,
                customField.dataType ?: EnumCustomFieldDataType.TEXT.value,
                customField.customFieldValue
            )
        )
    }

    override fun invoke(members: ArrayList<Member>) {
        updateCustomFieldValue(members)
    }
}
