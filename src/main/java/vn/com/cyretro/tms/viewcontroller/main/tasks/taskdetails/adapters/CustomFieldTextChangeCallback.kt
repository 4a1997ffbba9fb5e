/*
 * Turns edited text from a custom-field row into a CustomFieldUpdate and passes it to the adapter
 * callback's onCustomFieldLostFocus. The adapter's getTaskValue converts the raw string according
 * to the field's data type. A missing field ID becomes 0, and a missing data type is treated as
 * TEXT.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters

import vn.com.cyretro.tms.entity.enums.EnumCustomFieldDataType
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.CustomFieldUpdate

class CustomFieldTextChangeCallback(val customField:CustomField, val adapter:CustomFieldAdapter):CustomFieldAdapter.IViewHolderTextChangeCallback{
    /**
     * Sends the update every time, even when the converted value equals oldCustomFieldValue. The
     * pos argument is not used.
     */
    override fun onDoneKeyboard(pos: Int, string: String) {
        val customFielUpdate = CustomFieldUpdate(
            customField.customFieldID ?: 0,
            customField.customFieldName,
            customField.dataType ?: EnumCustomFieldDataType.TEXT.value,
            adapter?.getTaskValue(
                customField.dataType ?: EnumCustomFieldDataType.TEXT.value,
                string
            )
        )
        adapter?.adapterCallback?.onCustomFieldLostFocus(customFielUpdate)
    }

    /**
     * Compares the converted value, not the raw text, with oldCustomFieldValue. The pos argument
     * is ignored here as well.
     */
    override fun onLostFocus(pos: Int, string: String) {
        // Only send an update when the value differs from the stored one
        if (customField.oldCustomFieldValue != adapter?.getTaskValue(
                (customField.dataType ?: EnumCustomFieldDataType.TEXT.value),
                string
            )
        ) {
            val customFielUpdate = CustomFieldUpdate(
                customField.customFieldID ?: 0,
                customField.customFieldName,
                customField.dataType ?: EnumCustomFieldDataType.TEXT.value,
                adapter?.getTaskValue(
                   customField.dataType ?: EnumCustomFieldDataType.TEXT.value,
                    string
                )
            )
            adapter?.adapterCallback?.onCustomFieldLostFocus(customFielUpdate)

        }
    }
}
