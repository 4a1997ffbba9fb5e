/*
 * Stores an organization picker's selection on a task custom field as Gson JSON, refreshes that
 * adapter row and posts the change through the fragment.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import com.google.gson.Gson
import vn.com.cyretro.tms.entity.OrganizationEntity
import vn.com.cyretro.tms.entity.enums.EnumCustomFieldDataType
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.CustomFieldUpdate

class OrganizationFieldAction(
    private val field: CustomField,
    private val fragment: TaskDetailFragment,
    private val position: Int
) : (java.util.ArrayList<OrganizationEntity>?) -> Unit {

    override fun invoke(departments: java.util.ArrayList<OrganizationEntity>?) {
        saveOrganizationValue(departments)
    }

    fun saveOrganizationValue(departments: java.util.ArrayList<OrganizationEntity>?) {

        // A null list is serialized by Gson to the text "null", not to an empty string.
        field.customFieldValue = Gson().toJson(departments)

        fragment.customFieldAdapter.notifyItemChanged(position)

        // A missing ID falls back to 0 and a missing data type falls back to TEXT. The task value
        // is the JSON just stored on the field.
        val updatedField = CustomFieldUpdate(
            customFieldID = field.customFieldID ?: 0,
            customFieldName = field.customFieldName,
            dataType = field.dataType ?: EnumCustomFieldDataType.TEXT.value,
            taskValue = field.customFieldValue
        )

        fragment.postCustomField(updatedField)
    }
}
