/*
 * Saves a multi-select picker's result onto one task custom field. Invoking the handler runs
 * updateMultiSelectValue. It writes the checked item IDs onto the field, finds the matching
 * display config in the fragment, and builds a CustomFieldUpdate from that config. It then
 * refreshes the adapter row at position and posts the update through the fragment.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import vn.com.cyretro.tms.entity.enums.EnumCustomFieldDataType
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.CustomFieldItemInList
import vn.com.cyretro.tms.entity.tasks.CustomFieldUpdate

class MultiSelectFieldHandler(
    private val field: CustomField?,
    private val fragment: TaskDetailFragment,
    private val position: Int
) : (ArrayList<CustomFieldItemInList>?) -> Unit {

    override fun invoke(list: ArrayList<CustomFieldItemInList>?) {
        updateMultiSelectValue(list)
    }

    fun updateMultiSelectValue(list: ArrayList<CustomFieldItemInList>?) {

        // A null list gives no IDs. For example, items with ID 3 checked, ID 5 unchecked and ID 7
        // checked give 3 and 7, which are joined below as "3;7".
        val ids = list?.filter { it.isCheck }
            ?.map { it.ID.toString() }
            ?: emptyList()

        // This is set before the config lookup, so the field keeps the new IDs even when no config
        // matches and nothing is posted.
        field?.taskValueMultiID = ids.joinToString(";")

        val config = fragment.listConfigCustomViewForDisplay.firstOrNull { item ->
            item.dataType == EnumCustomFieldDataType.MUTIL_SELECT.value &&
                    item.customFieldID == field?.customFieldID
        } ?: return

        val updatedField = CustomFieldUpdate(
            customFieldID = config.customFieldID ?: 0,
            customFieldName = config.customFieldName ?: "",
            dataType = EnumCustomFieldDataType.MUTIL_SELECT.value,
            taskValue = if ((list?.filter { it.isCheck }?.size ?: 0) > 0)
                list?.filter { it.isCheck }?.joinToString(";") { it.value ?: "" } else "",
            permissions = config.permissions,
            value = config.value,
            isChangeValue = true,
            returnFormulaType = config.returnFormulaType,
            permissionsView = config.permissionsView ?: "",
            taskValueMultiID = field?.taskValueMultiID
        )

        config.customFieldValue = updatedField.taskValue
        fragment.customFieldAdapter.notifyItemChanged(position)
        fragment.postCustomField(updatedField)
    }
}
